package runtime.dispatch.android

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

/** Dispatchers.Main for the app: runs blocks on Android's main looper. */
@OptIn(InternalCoroutinesApi::class)
class MainDispatcherFactoryImpl : MainDispatcherFactory {
    override val loadPriority: Int
        get() = Int.MAX_VALUE / 2

    override fun createDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
        Handler(Looper.getMainLooper()).asCoroutineDispatcher("Main")

    override fun hintOnError() = "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used"
}
