package app

import android.view.ViewGroup
import android.widget.TextView
import app.home.core.core.camera.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app in its host: `mvn -q test -Dtest=StartApp` prints what the home screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun start() {
        val backend = TestSupport.backend(folder.root)
        try {
            // The fake cameras are registered before the activity is built.
            TestSupport.addCameras(RuntimeEnvironment.getApplication())
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            println("Home screen:")
            texts(home.window.decorView as ViewGroup).forEach { println("  [$it]") }
        } finally {
            backend.stop()
        }
    }

    /**
     * Subclasses of TextView such as EditText and Button are printed as well; other leaf views add
     * nothing.
     */
    private fun texts(group: ViewGroup): List<String> = (0 until group.childCount).flatMap {
        when (val view = group.getChildAt(it)) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> texts(view)
            else -> emptyList()
        }
    }
}
