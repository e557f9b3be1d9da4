package app.core.ui.util

import app.remote.service.repository.home.HomeRepository
import com.app.client.presenter.MainPresenter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin view model definition: builds the presenter with its repository taken from the scope.
object MainPresenterDefinition : Lambda<MainPresenter>(2), Function2<Scope, DefinitionParameters, MainPresenter>  {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainPresenter {
        // The null qualifier picks the unqualified HomeRepository definition; the lookup throws if
        // none is registered, and the parameters stay unused.
        return MainPresenter(scope.get(HomeRepository::class, null, null))

    }
}
