/*
 * Hosts the home screen in the content area and keeps itself in the AppManager list while alive,
 * so finishAll can close it.
 */
package app.home.core.core.camera

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import client.util.core.impl.AppManager

/** The launcher: shows [HomeFragment]; registered with [AppManager] as the other screens are. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().add(this)
        // On recreation the fragment manager restores HomeFragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        }
    }

    override fun onDestroy() {
        AppManager.getInstance().remove(this)
        super.onDestroy()
    }
}
