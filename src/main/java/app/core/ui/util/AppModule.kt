/*
 * Declares the Koin graph: one shared RemoteDataSource backs the repository singletons, and each
 * presenter is a view model built from them.
 */
package app.core.ui.util

import app.remote.service.repository.FeedbackRepository
import app.remote.service.repository.SplashRepository
import app.remote.service.repository.UpdateRepository
import app.remote.service.repository.feedback.RemoteDataSource
import app.remote.service.repository.home.HomeRepository
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.GalleryPresenter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The data source, its repositories and the presenters. */
val appModule = module {
    // FeedbackRepository and HomeRepository receive this one instance through get(), so it must
    // stay registered for them to build.
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { SplashRepository(get()) }
    single { UpdateRepository(get()) }
    single { HomeRepository(get()) }
    // These four use the definition objects, which look up their repository unqualified;
    // GalleryPresenter takes nothing from the graph.
    viewModel(definition = FeedbackPresenterDefinition)
    viewModel(definition = SplashPresenterDefinition)
    viewModel(definition = UpdatePresenterDefinition)
    viewModel(definition = MainPresenterDefinition)
    viewModel { GalleryPresenter() }
}
