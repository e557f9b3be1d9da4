package app.core.ui.util

import app.remote.service.repository.FeedbackRepository
import app.remote.service.repository.SplashRepository
import app.remote.service.repository.UpdateRepository
import app.remote.service.repository.feedback.RemoteDataSource
import app.remote.service.repository.home.HomeRepository
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.GalleryPresenter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The data source, its repositories and the presenters that ModelInitializerOne to Four build. */
val appModule = module {
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { SplashRepository(get()) }
    single { UpdateRepository(get()) }
    single { HomeRepository(get()) }
    viewModel(definition = ModelInitializerOne)
    viewModel(definition = ModelInitializerTwo)
    viewModel(definition = ModelInitializerThree)
    viewModel(definition = ModelInitializerFour)
    viewModel { GalleryPresenter() }
}
