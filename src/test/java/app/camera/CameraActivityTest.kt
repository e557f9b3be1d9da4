/*
 * Drives CameraActivity under Robolectric through one shared entry path: open registers cameras
 * with TestSupport, grants or denies both storage permissions, builds the activity through setup,
 * and returns only once the front camera reports OPEN. click performs a view click and then drains
 * the main looper, so each assertion sees what the click handler posted. The tests cover switching
 * lenses, the flash icon, the storage refusal dialog, returning or publishing the saved picture,
 * the gallery thumbnail and the EventBus close message. tearDown shuts the process-wide camera
 * provider down after every test.
 */
package app.camera

import android.Manifest.permission.READ_EXTERNAL_STORAGE as READ
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as WRITE
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import app.TestSupport
import com.camera.capture.CameraActivity
import com.camera.capture.ImagePreviewActivity
import com.camera.capture.PhotoPickerActivity
import com.toolkit.util.common.PathUtils
import com.xd.camera.happypatty.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The default intent is empty, and setClass overwrites its component, so callers pass only
     * extras. With granted false both permissions are denied, and the activity still opens its
     * front camera.
     */
    private fun open(intent: Intent = Intent(), granted: Boolean = true): CameraActivity {
        TestSupport.addCameras(app)
        if (granted) shadowOf(app).grantPermissions(WRITE, READ) else shadowOf(app).denyPermissions(WRITE, READ)
        val a = Robolectric.buildActivity(CameraActivity::class.java, intent.setClass(app, CameraActivity::class.java)).setup().get()
        // Blocks until the provider reports the front camera OPEN, so every test starts with a
        // bound camera.
        TestSupport.idleUntil { isOpen(CameraSelector.DEFAULT_FRONT_CAMERA) }
        return a
    }

    /**
     * cameraState is LiveData whose value can still be null before the first state arrives; the
     * safe call then compares null with OPEN and gives false.
     */
    private fun isOpen(s: CameraSelector) =
        ProcessCameraProvider.getInstance(app).get().getCameraInfo(s).cameraState.value?.type == CameraState.Type.OPEN

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The provider obtained through getInstance is shared by the whole process, so each test
     * releases it here rather than leaving cameras bound for the next test.
     */
    @After
    fun tearDown() { ProcessCameraProvider.getInstance(app).get().shutdownAsync() }

    @Test
    fun opensOnTheFrontLensAndSwitches() {
        val a = open()
        assertTrue(isOpen(CameraSelector.DEFAULT_FRONT_CAMERA))
        click(a, R.id.tv_switch_camera)
        // The switch is asynchronous: the click only starts rebinding, so the test waits for the
        // back camera to report OPEN before asserting.
        TestSupport.idleUntil { isOpen(CameraSelector.DEFAULT_BACK_CAMERA) }
        assertTrue(isOpen(CameraSelector.DEFAULT_BACK_CAMERA))
    }

    @Test
    fun lightTogglesTheFlashIcon() {
        val a = open()
        val light = a.findViewById<ImageView>(R.id.iv_light)
        // The icon is checked through the resource id it was created from: one click changes it to
        // a second id, and a second click restores the first, so the light toggles between exactly
        // two states.
        assertEquals(2131492932, shadowOf(light.drawable).createdFromResId)
        click(a, R.id.iv_light)
        assertEquals(2131492933, shadowOf(light.drawable).createdFromResId)
        click(a, R.id.iv_light)
        assertEquals(2131492932, shadowOf(light.drawable).createdFromResId)
    }

    @Test
    fun takePictureAsksForStorage() {
        val a = open(granted = false)
        // Marks whether a rationale should be shown, answers the newest request with one denial
        // for each of the two permissions, drains the looper so the explanation dialog appears,
        // and confirms that dialog.
        fun refuse(rationale: Boolean) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE, rationale)
            val req = shadowOf(a).lastRequestedPermission
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
            ShadowLooper.idleMainLooper()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        }
        click(a, R.id.iv_take_picture)
        val first = shadowOf(a).lastRequestedPermission
        refuse(true)
        // When a rationale is still allowed, confirming asks again, so the newest request is a
        // different object from the first one.
        assertNotSame(first, shadowOf(a).lastRequestedPermission)
        refuse(false)
        // Without a rationale, confirming sends the user to the app's system settings page instead
        // of asking again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        shadowOf(app).grantPermissions(WRITE, READ)
        click(a, R.id.iv_take_picture)
        // Once storage is granted, a capture click creates a folder named after the app under
        // PathUtils.getRootDir() before any picture exists.
        assertTrue(File(PathUtils.getRootDir(), a.getString(R.string.app_name)).isDirectory)
    }

    @Test
    fun retakeAndUseReturnThePath() {
        val a = open()
        // The stand-in camera delivers no picture: the capture's result is a PNG written here.
        val path = TestSupport.png(app.cacheDir, "shot.png", 40, 30)
        // savedUri is written directly to stand for a finished capture, since no picture arrives
        // from the camera.
        a.savedUri = Uri.fromFile(File(path))
        val (preview, choices) = listOf(R.id.previewView, R.id.ll_take).map { a.findViewById<View>(it) }
        // Puts the screen into its after-capture state: live preview hidden, retake and use
        // choices shown.
        preview.visibility = View.GONE
        choices.visibility = View.VISIBLE
        click(a, R.id.tv_agein_take_camera)
        // Retake reverses that state: preview visible again, choices hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(preview.visibility, choices.visibility))
        click(a, R.id.tv_take_camera_use)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The extra holds the plain file path, not the file URI that was stored in savedUri.
        assertEquals(path, shadowOf(a).resultIntent.getStringExtra("imageUri"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun useWithIsTakePublishesToTheAlbum() {
        val album = TestSupport.album()
        // With isTake true and type 2, use publishes the photo and opens a preview instead of
        // returning a result.
        val a = open(Intent().putExtra("isTake", true).putExtra("type", 2))
        val path = TestSupport.png(app.cacheDir, "shot.png", 40, 30)
        a.savedUri = Uri.fromFile(File(path))
        click(a, R.id.tv_take_camera_use)
        // Exactly one album row is inserted, and its DATA column holds the file path.
        assertEquals(path, album.rows.single().getAsString(MediaStore.Images.Media.DATA))
        assertEquals(Uri.parse("file://$path"), shadowOf(app).broadcastIntents.last().data)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, next.component!!.className)
        assertEquals(path, next.getStringExtra("imageUri"))
    }

    @Test
    fun galleryAndCloseEvent() {
        val album = TestSupport.album()
        // The rows are added in order 20x20 then 40x20, and only the second is wider than tall.
        for (w in intArrayOf(20, 40)) album.rows += ContentValues().apply { put(MediaStore.Images.Media.DATA, TestSupport.png(app.cacheDir, "$w.png", w, 20)) }
        val a = open(Intent().putExtra("type", 3))
        val gallery = a.findViewById<ImageView>(R.id.iv_gallery)
        // wide holds only if the thumbnail was taken from the last-added row, the 40x20 image;
        // with no drawable yet it is false.
        val wide = { gallery.drawable?.let { it.intrinsicWidth > it.intrinsicHeight } == true }
        TestSupport.idleUntil(wide)
        assertTrue(wide())
        click(a, R.id.iv_gallery)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("type", 0))
        // The gallery click hands type 3 on and marks that the picker was opened from the camera.
        assertTrue(next.getBooleanExtra("isCameraToGallery", false))
        // The assertion follows without idling, so the activity finishes while this post is still
        // running.
        EventBus.getDefault().post("111")
        assertTrue(a.isFinishing)
    }
}
