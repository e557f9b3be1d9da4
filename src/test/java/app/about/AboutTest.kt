package app.about

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.TestSupport
import app.home.core.core.camera.MainActivity
import app.util.core.core.PrefsUtils
import client.manager.core.impl.AgreementManager
import client.nav.core.impl.agreement.AgreementActivity
import com.app.about.AboutActivity
import com.app.about.FeedbackActivity
import com.app.about.UserActivity
import com.xd.camera.happypatty.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The default intent only names c; callers pass a captured intent to keep its extras.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent = Intent(RuntimeEnvironment.getApplication(), c)) =
        Robolectric.buildActivity(c, i).setup().get()

    private fun about() = start(AboutActivity::class.java)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Confirms whichever dialog was shown last.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    @Test
    fun rowsOpenTheirPages() {
        var a = about()
        assertEquals("V 1.0.0", a.text(R.id.tv_version))
        // The switch state must survive into a freshly built about screen.
        a.click(R.id.cb_switch)
        a = about()
        assertTrue(a.findViewById<CheckBox>(R.id.cb_switch).isChecked)
        mapOf(R.id.rl_ys to "隐私政策", R.id.rl_xy to "用户协议", R.id.rl_sdk to "第三方SDK列表", R.id.rl_detailed to "收集个人信息明示清单")
            .forEach { (row, title) ->
                a.click(row)
                // Each row's page is built from the intent that row started; its title and the
                // start of its content must both match the row's title.
                val page = start(AgreementActivity::class.java, next(a))
                assertEquals(title, page.text(R.id.tv_title))
                assertTrue(page.text(R.id.tv_content).startsWith(title))
            }
        a.click(R.id.rl_fb)
        assertEquals(FeedbackActivity::class.java.name, next(a).component!!.className)
        a.click(R.id.rl_about)
        // The about row's page shows the app name and the version on two lines.
        assertEquals("快乐拍拍相机\nV 1.0.0", start(UserActivity::class.java, next(a)).text(R.id.tv_content))
        a.click(R.id.iv_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun updateCheck() {
        val server = TestSupport.backend(tmp.root)
        try {
            val a = about()
            a.click(R.id.rl_update)
            // The result arrives after a network round trip, so the looper is pumped until the
            // dialog appears.
            TestSupport.idleUntil { ShadowDialog.getLatestDialog() != null }
            fun t(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text
            assertEquals("发现新版本 V1.1.0 1. 新增拼图模板\n2. 修复已知问题", "${t(R.id.tv_title)} ${t(R.id.tv_message)}")
            confirm()
            // Confirm opens the download URL from the default config.
            assertEquals("http://127.0.0.1:8765/download/app.apk", next(a).dataString)
            // A newer version with mustUpdate set.
            File(tmp.root, "config.json").writeText("""{"version_message_info":{"versionId":"1.0.10","versionBody":"b","downloadUrl":"u","mustUpdate":true}}""")
            a.click(R.id.rl_update)
            // The first dialog stays in the shown list, so a second entry marks the new one.
            TestSupport.idleUntil { ShadowDialog.getShownDialogs().size > 1 }
            ShadowDialog.getLatestDialog().apply {
                // The forced-update dialog ignores back, hides its cancel button and stays open
                // after confirm.
                onBackPressed()
                assertTrue(isShowing)
                assertEquals(View.GONE, findViewById<View>(R.id.tv_cancel).visibility)
                findViewById<View>(R.id.tv_confirm).performClick()
                assertEquals("u", next(a).dataString)
                assertTrue(isShowing)
            }
            // The same version, an older version and a missing version entry must each give
            // exactly one already-latest toast, so the count after the nth click is n + 1.
            listOf("""{"version_message_info":{"versionId":"1.0.0"}}""", """{"version_message_info":{"versionId":"0.9"}}""", "{}")
                .forEachIndexed { n, config ->
                    File(tmp.root, "config.json").writeText(config)
                    a.click(R.id.rl_update)
                    TestSupport.idleUntil { ShadowToast.shownToastCount() > n }
                    assertEquals(n + 1, ShadowToast.shownToastCount())
                    assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
                }
        } finally {
            server.stop()
        }
    }

    private fun exits(row: Int, confirms: Int, toast: String) {
        val home = start(MainActivity::class.java)
        home.click(R.id.home_camera_image_mine)
        val a = start(AboutActivity::class.java, next(home))
        val other = start(UserActivity::class.java)
        // Preferences that the exit flow must clear.
        listOf("person_p", "agreement").forEach { PrefsUtils.put(it, true) }
        PrefsUtils.put("user", "u")
        PrefsUtils.put("permission", 7L)
        a.click(row)
        repeat(confirms) { confirm() }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // Nothing finishes within the first 2 s; by 3 s all of it has.
        ShadowLooper.idleMainLooper(2, SECONDS)
        assertFalse(a.isFinishing)
        ShadowLooper.idleMainLooper(1, SECONDS)
        // Expected: both flags false, user removed, permission read as 0 despite a default of 1,
        // and both the about screen and the unrelated activity finishing.
        assertEquals(listOf(false, false, false, 0L, true, true), listOf(PrefsUtils.get("person_p"),
            PrefsUtils.get("agreement"), PrefsUtils.contains("user"), PrefsUtils.get("permission", 1), a.isFinishing, other.isFinishing))
        assertTrue(home.isFinishing)
    }

    /**
     * Account deletion needs two confirms; revoking the agreement below needs one.
     */
    @Test
    fun accountDeletionExits() = exits(R.id.rl_delete, 2, "已注销，3s后将自动退出应用")

    @Test
    fun revokingTheAgreementExits() = exits(R.id.rl_delete_user, 1, "已撤销协议，3s后将自动退出应用")
}
