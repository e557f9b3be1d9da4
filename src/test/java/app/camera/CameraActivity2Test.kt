/*
 * Drives CameraActivity2 on the two fake cameras from TestSupport and checks binding, lens
 * switching, window dragging and the timed shutter. open sets the camera permission before the
 * activity exists and, when it is granted, pumps the looper until CameraX has bound an image
 * capture. After each test the camera provider is shut down so the next test binds from scratch.
 */
package app.camera

import android.Manifest.permission.CAMERA
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.camera.core.CameraSelector.LENS_FACING_BACK
import androidx.camera.core.CameraSelector.LENS_FACING_FRONT
import androidx.camera.lifecycle.ProcessCameraProvider
import app.TestSupport
import com.camera.capture.CameraActivity2
import com.xd.camera.happypatty.R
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CameraActivity2Test {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(granted: Boolean = true): CameraActivity2 {
        TestSupport.addCameras(app)
        if (granted) shadowOf(app).grantPermissions(CAMERA) else shadowOf(app).denyPermissions(CAMERA)
        val a = Robolectric.buildActivity(CameraActivity2::class.java).setup().get()
        // Without the permission nothing binds, so there is nothing to wait for.
        if (granted) TestSupport.idleUntil { a.imageCapture != null }
        return a
    }

    private fun confirmLensSwitch(a: CameraActivity2) {
        a.findViewById<View>(R.id.tv_switch_lens).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Runs whatever the confirm posted before the test reads the activity's state.
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() { ProcessCameraProvider.getInstance(app).get().shutdownAsync() }

    @Test
    fun openingBindsThePreview() {
        val a = open()
        assertNotNull(a.preview)
        assertNotNull(a.imageCapture)
    }

    @Test
    fun lensSwitchConfirmAppliesTheOtherLens() {
        val a = open()
        val before = a.imageCapture
        confirmLensSwitch(a)
        assertEquals(LENS_FACING_FRONT, a.lensFacing)
        // Switching rebinds the camera, which yields a new capture use case.
        assertTrue(a.imageCapture.let { it != null && it !== before })
    }

    @Test
    fun lensSwitchWithoutCameraReportsRefusal() {
        val a = open(granted = false)
        confirmLensSwitch(a)
        // A refused permission leaves the lens unchanged and shows the refusal toast.
        assertEquals(LENS_FACING_BACK, a.lensFacing)
        assertEquals("权限被拒绝，无法使用该功能", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun draggingMovesTheWindowWithinBounds() {
        val a = open()
        val v = a.findViewById<View>(R.id.home_camera_previewView)
        val root = a.findViewById<View>(R.id.camera2_root)
        fun touch(action: Int, x: Float, y: Float) {
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
            ShadowLooper.idleMainLooper()
        }
        // A down at (10, 10) followed by a move to (60, 40) is a drag of (50, 30), which must
        // place both the helper and the view at (50, 30).
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 60f, 40f)
        val helper = CameraActivity2.getPreviewHelper(a)!!
        assertEquals(listOf(50, 30), listOf(helper.left, helper.top))
        assertEquals(listOf(50, 30), listOf(v.left, v.top))
        // An oversized move is clamped: the right edge ends flush with the root and the top stays
        // at 0.
        touch(MotionEvent.ACTION_MOVE, 5000f, -5000f)
        assertEquals(listOf(root.width - v.width, 0), listOf(helper.left, helper.top))
        assertEquals(listOf(root.width - v.width, 0), listOf(v.left, v.top))
    }

    @Test
    fun shutterCountsDownSavesUnbindsAndBindsAgain() {
        val a = open()
        val before = a.imageCapture
        // After tv_mode is tapped, the shutter must show a countdown starting at 3.
        a.findViewById<View>(R.id.tv_mode).performClick()
        a.findViewById<View>(R.id.tv_shutter).performClick()
        val countdown = a.findViewById<TextView>(R.id.tv_countdown)
        TestSupport.idleUntil { countdown.visibility == View.VISIBLE }
        assertEquals("3", countdown.text.toString())
        // The stand-in camera delivers no picture, so no album row is checked here.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // After saving, capture is unbound and bound again, so a new instance replaces the old
        // one.
        TestSupport.idleUntil { a.imageCapture !== before }
        assertNotNull(a.imageCapture)
    }
}
