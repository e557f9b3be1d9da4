package app.about

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.TestSupport
import client.util.core.impl.DeviceUtils
import com.app.about.FeedbackActivity
import com.google.gson.JsonParser
import com.xd.camera.happypatty.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun commit(phone: String, idea: String = "好用", option: Int = R.id.rb_jy) =
        Robolectric.buildActivity(FeedbackActivity::class.java).setup().get().apply {
            findViewById<View>(option).performClick()
            findViewById<EditText>(R.id.et_phone).setText(phone)
            findViewById<EditText>(R.id.et_idea).setText(idea)
            findViewById<View>(R.id.tv_commit).performClick()
        }

    @Test
    fun wrongPhoneOrBlankContent() {
        // A 10-digit number and an 11-digit number starting with 12 are both rejected.
        listOf("1381234567", "12345678901").forEach {
            commit(it)
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        // A valid phone with whitespace-only content fails the blank check.
        commit("13812345678", " \n ")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun optionSetsTypeAndHighlights() {
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val ids = listOf(R.id.rb_jy, R.id.rb_ts, R.id.rb_gz, R.id.rb_qt)
        // feedbackType is private, so it is read by reflection.
        val type = FeedbackActivity::class.java.getDeclaredField("feedbackType").apply { isAccessible = true }
        // Clicking jy, ts, gz and qt in that order must give types 1, 3, 2 and 99.
        listOf(1, 3, 2, 99).forEachIndexed { i, t ->
            a.findViewById<View>(ids[i]).performClick()
            assertEquals(t, type.get(a))
            // Only the checked option has the dark colour; the other three share the light one.
            assertEquals(ids.map { if (it == ids[i]) 0xFF252533.toInt() else 0xFFCDCDD8.toInt() },
                ids.map { a.findViewById<TextView>(it).currentTextColor })
        }
    }

    @Test
    fun feedbackReachesServerOrFails() {
        val server = TestSupport.backend(tmp.root)
        try {
            val a = commit("13812345678", " 拼图很好用 ", R.id.rb_gz)
            TestSupport.idleUntil { a.isFinishing }
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
            // The whole file parses as one object because exactly one feedback was sent.
            val sent = JsonParser.parseString(File(tmp.root, "feedback.jsonl").readText()).asJsonObject
            // The content arrives trimmed of its spaces, and rb_gz sends type 2.
            assertEquals("lpxjC 1.0.0 ${DeviceUtils.getDeviceId()} 拼图很好用 13812345678 2",
                listOf("appSource", "appVersion", "deviceId", "content", "contactInformation", "feedbackType")
                    .joinToString(" ") { sent[it].asString })
        } finally {
            server.stop()
        }
        // With the server stopped, the error toast names the backend address and the form still
        // closes.
        val a = commit("13812345678")
        TestSupport.idleUntil { a.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:8765"))
    }

    @Test
    fun contactDialogCopiesQq() {
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        a.findViewById<View>(R.id.tv_lxkf).performClick()
        // The dialog's copy button must put the contact number on the clipboard and toast success.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_copy_qq).performClick()
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("123456789", clip.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
