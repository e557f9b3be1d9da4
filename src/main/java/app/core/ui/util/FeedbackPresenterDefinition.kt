package app.core.ui.util

import app.remote.service.repository.FeedbackRepository
import com.app.client.presenter.FeedbackPresenter
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin view model definition: builds the presenter with its repository taken from the scope.
object FeedbackPresenterDefinition : Lambda<FeedbackPresenter>(2), Function2<Scope, DefinitionParameters, FeedbackPresenter>  {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackPresenter {
        // The null qualifier selects the unqualified repository definition; the definition
        // parameters are not passed on, so any given here are ignored.
        return FeedbackPresenter(scope.get(FeedbackRepository::class, null, null))

    }
}
