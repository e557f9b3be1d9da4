package app.camera

import android.Manifest
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.RuntimeEnvironment
import app.TestSupport
import com.camera.capture.CameraActivity2
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraActivity2Test {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): CameraActivity2 {
        TestSupport.addCameras(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = Robolectric.buildActivity(CameraActivity2::class.java).setup().get()
        TestSupport.idleUntil { a.imageCapture != null }
        return a
    }

    @After
    fun tearDown() {
        ProcessCameraProvider.getInstance(app).get().shutdownAsync()
    }

    @Test
    fun openingBindsThePreview() {
        val a = open()
        assertNotNull(a.preview)
        assertNotNull(a.imageCapture)
    }
}
