/*
 * Tests ComicCameraActivity: open registers cameras, grants both storage permissions and builds
 * the activity, but does not wait for a camera. The capture test therefore waits for the front
 * camera itself, clicks the capture button, and then calls the private saveAndFinish step by
 * reflection with the URI of a PNG. The second test puts an album photo inside a folder whose name
 * contains a dot and expects it to become the gallery thumbnail.
 */
package app.camera

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import app.TestSupport
import com.fenlalin.mvhdsjss.ieusgssjs.nxbdgdhgsjs.hdtesgshda.ComicCameraActivity
import com.toolkit.util.common.PathUtils
import com.xd.camera.happypatty.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Releases the process-wide camera provider so bound cameras do not carry into the next test.
     */
    @After
    fun tearDown() { ProcessCameraProvider.getInstance(app).get().shutdownAsync() }

    private fun open(): ComicCameraActivity {
        TestSupport.addCameras(app)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
    }

    @Test
    fun captureSavesAtOnceAndReturnsThePath() {
        val a = open()
        val front = ProcessCameraProvider.getInstance(app).get().getCameraInfo(CameraSelector.DEFAULT_FRONT_CAMERA)
        TestSupport.idleUntil { front.cameraState.value?.type == CameraState.Type.OPEN }
        assertEquals(CameraState.Type.OPEN, front.cameraState.value?.type)
        a.findViewById<View>(R.id.iv_take_picture).performClick()
        // The folder lives under PathUtils.getStorageDir() and already exists right after the
        // click, before any picture is saved.
        assertTrue(File(PathUtils.getStorageDir(), a.getString(R.string.app_name)).isDirectory)
        // The stand-in camera delivers no picture: a PNG written here goes to the private step a capture calls.
        val path = TestSupport.png(app.cacheDir, "shot.png", 40, 30)
        // Looked up by name with a single Uri parameter; renaming the method or changing its
        // signature makes this throw NoSuchMethodException.
        ComicCameraActivity::class.java.getDeclaredMethod("saveAndFinish", Uri::class.java)
            .apply { isAccessible = true }.invoke(a, Uri.fromFile(File(path)))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // As in CameraActivity, the result extra carries the file path rather than the URI passed
        // in.
        assertEquals(path, shadowOf(a).resultIntent.getStringExtra("imageUri"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun albumPhotoInADottedFolderIsTheThumbnail() {
        // The folder name contains a dot, and its photo must still be listed and shown.
        val dir = File(app.cacheDir, "Camera.v2").apply { mkdirs() }
        TestSupport.album().rows += ContentValues().apply { put(MediaStore.Images.Media.DATA, TestSupport.png(dir, "shot.png", 40, 20)) }
        val gallery = open().findViewById<ImageView>(R.id.iv_gallery)
        // The only album photo is 40x20, so a wider-than-tall drawable shows that this photo was
        // loaded.
        val wide = { gallery.drawable?.let { it.intrinsicWidth > it.intrinsicHeight } == true }
        TestSupport.idleUntil(wide)
        assertTrue(wide())
    }
}
