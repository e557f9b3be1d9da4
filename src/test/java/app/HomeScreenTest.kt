package app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.home.core.core.camera.MainActivity
import com.app.about.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.xd.camera.happypatty.R

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Test
    fun mineOpensAbout() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.home_camera_image_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component!!.className)
    }
}
