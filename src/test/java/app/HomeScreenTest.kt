/*
 * Drives the home screen under Robolectric and checks where each entry leads. Each tap idles the
 * main looper so work posted by the click runs, and next pops the intent the tap started. Storage
 * requests are answered by hand through answer, which grants or denies in the shadow application
 * and then replays the permission callback.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import app.home.core.core.camera.MainActivity
import com.app.about.AboutActivity
import com.camera.capture.CameraActivity2
import com.camera.capture.ChoosePictureActivity
import com.camera.capture.PhotoPickerActivity
import com.fenlalin.mvhdsjss.ieusgssjs.nxbdgdhgsjs.bxndegesjs.TypedDetailActivity
import com.xd.camera.happypatty.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Built while the test instance is constructed, so each test method gets its own created,
     * started and resumed home.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun next(activity: Activity = home) = shadowOf(activity).nextStartedActivity

    /** Answers the pending storage request as the user would. */
    private fun answer(granted: Boolean) {
        // The permission request is recorded as an activity started for result; its request code
        // is echoed back so the app can match the reply.
        val request = shadowOf(home).nextStartedActivityForResult
        // Granting or denying in the shadow application keeps later permission checks consistent
        // with the reply given here.
        if (granted) shadowOf(home.application).grantPermissions(*storage) else shadowOf(home.application).denyPermissions(*storage)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // One result per requested permission, all of them the same.
        home.onRequestPermissionsResult(request.requestCode, storage, IntArray(storage.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mineOpensAboutAndTheCameraButtonsOpenTheHomeCamera() {
        tap(home, R.id.home_camera_image_mine)
        assertEquals(AboutActivity::class.java.name, next().component!!.className)
        for (id in intArrayOf(R.id.tv_take_photo, R.id.iv_take_photo)) {
            tap(home, id)
            assertEquals(CameraActivity2::class.java.name, next().component!!.className)
        }
    }

    @Test
    fun detailButtonsOpenTheirTypeAndStartOpensThePicker() {
        // Each detail button's expected type, checked on the picker intent reached through the
        // detail screen's start button.
        val buttons = mapOf(R.id.home_camera_image_rxmh to 1, R.id.home_camera_image_lzpxf to 2, R.id.rl_home_fgzh to 20,
            R.id.ll_tpzq to 21, R.id.home_btn_rxtx to 22)
        for ((id, type) in buttons) {
            tap(home, id)
            val intent = next()
            assertEquals(TypedDetailActivity::class.java.name, intent.component!!.className)
            val detail = Robolectric.buildActivity(TypedDetailActivity::class.java, intent).setup().get()
            tap(detail, R.id.tv_start)
            val picker = next(detail)
            assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
            assertEquals(type, picker.getIntExtra("type", 0))
        }
    }

    @Test
    fun pickerEntriesAskForStorageOnceThenCheckIt() {
        // Only this first picker entry gets an answer; its type 11 intent appears after the grant.
        tap(home, R.id.rl_cj)
        answer(true)
        assertEquals(11, next().getIntExtra("type", 0))
        // With storage already granted, these open at once with types 12 to 15 and need no further
        // answer.
        val types = mapOf(R.id.rl_cj9 to 12, R.id.rl_wz to 13, R.id.rl_tz to 14, R.id.rl_hb to 15)
        for ((id, type) in types) {
            tap(home, id)
            assertEquals(type, next().getIntExtra("type", 0))
        }
        // The last entry leads to ChoosePictureActivity instead of the picker.
        tap(home, R.id.rl_pj)
        assertEquals(ChoosePictureActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun refusedStorageShowsTheDialogWhoseConfirmOpensSettings() {
        tap(home, R.id.rl_pj)
        answer(false)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().action)
        // No answer is given for this tap; the latest dialog's confirm must again open the app's
        // settings page.
        tap(home, R.id.rl_cj)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().action)
    }
}
