/*
 * Checks three separate pieces: the Koin graph that builds presenters, the coroutine service
 * loader's main dispatcher and exception handler, and small view helpers. The Koin test calls
 * GlobalContext.get() without starting a context, so it relies on one that already exists when the
 * test runs. The dispatcher test tells a posted launch apart from an immediate one by reading
 * which Looper the body ran on before and after the main looper is drained.
 */
package app.core

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.core.ui.util.addWatermark
import app.core.ui.util.finishActivity
import app.core.ui.util.setOnClick
import app.remote.service.repository.FeedbackRepository
import app.remote.service.repository.SplashRepository
import app.remote.service.repository.UpdateRepository
import app.remote.service.repository.home.HomeRepository
import com.app.client.presenter.FeedbackPresenter
import com.app.client.presenter.MainPresenter
import com.app.client.presenter.SplashPresenter
import com.app.client.presenter.UpdatePresenter
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.GalleryPresenter
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HP
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HQ
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HR
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HS
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.HT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CoroutineServiceLoader
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class KoinAndHelpersTest {
    @Test
    fun viewModelsResolveWithTheirRepositories() {
        // An anonymous owner with a fresh ViewModelStore lets getViewModel create each presenter
        // without an activity.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        fun <T : ViewModel> vm(c: KClass<T>) = owner.getViewModel(clazz = c)
        // KClass equality requires the exact class, so a definition that returns a subclass or a
        // wrapper fails here.
        listOf(HP::class, HQ::class, HR::class, HS::class, HT::class, GalleryPresenter::class).forEach { assertEquals(it, vm(it)::class) }
        val koin = GlobalContext.get()
        // assertSame holds only if Koin hands out one repository instance; a factory definition
        // would give the presenter and this lookup two different objects.
        assertSame(koin.get<HomeRepository>(), vm(MainPresenter::class).repository)
        assertSame(koin.get<SplashRepository>(), vm(SplashPresenter::class).repository)
        assertSame(koin.get<FeedbackRepository>(), vm(FeedbackPresenter::class).repository)
        assertSame(koin.get<UpdateRepository>(), vm(UpdatePresenter::class).repository)
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun serviceLoaderGivesMainLooperDispatcherAndPreHandler() {
        val f = CoroutineServiceLoader.loadMainDispatcherFactories().next() as MainDispatcherFactory
        var ranOn: Looper? = null
        // The dispatcher comes from the first factory the loader yields, and its launch body
        // records the Looper it runs on.
        CoroutineScope(f.createDispatcher(listOf(f))).launch { ranOn = Looper.myLooper() }
        // Still null right after launch, so the dispatcher posts the body instead of running it in
        // place.
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        // After the main looper is drained the body has run, and it ran on the main Looper.
        assertSame(Looper.getMainLooper(), ranOn)
        // The first loaded exception handler is recognised only by its simple class name.
        assertEquals("AndroidExceptionPreHandler", CoroutineServiceLoader.loadExceptionHandlers().next()!!::class.simpleName)
    }

    @Test
    fun viewHelpers() {
        val src = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888)
        val out = addWatermark(RuntimeEnvironment.getApplication(), src, "mark")
        // The watermarked bitmap keeps the 60x90 size, the source is recycled, and the returned
        // bitmap is not.
        assertEquals(listOf(60, 90, true, false), listOf(out.width, out.height, src.isRecycled, out.isRecycled))
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        var n = 0
        TextView(a).apply { setOnClick { n += 1 } }.performClick()
        // The click adds 1 and the finish callback adds 10; the total of 11 shows the call with
        // null adds nothing and does not throw.
        a.finishActivity { n += 10 }
        a.finishActivity(null)
        assertEquals(11, n)
        assertTrue(a.isFinishing)
    }
}
