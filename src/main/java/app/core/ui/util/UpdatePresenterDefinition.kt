package app.core.ui.util

import app.remote.service.repository.UpdateRepository
import com.app.client.presenter.UpdatePresenter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin view model definition: builds the presenter with its repository taken from the scope.
object UpdatePresenterDefinition : Lambda<UpdatePresenter>(2), Function2<Scope, DefinitionParameters, UpdatePresenter>  {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdatePresenter {
        // Any parameters passed are ignored; only the unqualified UpdateRepository definition is
        // looked up, and it receives no injected parameters.
        return UpdatePresenter(scope.get(UpdateRepository::class, null, null))

    }
}
