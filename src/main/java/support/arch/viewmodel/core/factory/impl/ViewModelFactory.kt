/*
 * Asks Koin for a view model of clazz held in owner's ViewModelStore, so repeated calls on one
 * owner return the stored instance; qualifier picks among definitions and parameters feed the
 * definition.
 */
package support.arch.viewmodel.core.factory.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The view model that Koin serves to [owner]. */
object ViewModelFactory {
    fun <T : ViewModel> createViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T = owner.getViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)
}
