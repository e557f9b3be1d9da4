package app.core.ui.util

import app.remote.service.repository.SplashRepository
import com.app.client.presenter.SplashPresenter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin view model definition: builds the presenter with its repository taken from the scope.
object SplashPresenterDefinition : Lambda<SplashPresenter>(2), Function2<Scope, DefinitionParameters, SplashPresenter>  {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SplashPresenter {
        // Resolution throws a Koin exception when no unqualified SplashRepository definition is
        // registered in the scope; nothing from the parameters is used.
        return SplashPresenter(scope.get(SplashRepository::class, null, null))

    }
}
