package app.home.core.core.camera

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** The launcher: shows [HomeFragment]. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        }
    }
}
