/*
 * Starts target from activity with a plain explicit intent that carries no extras.
 */
package support.core.impl.navigation

import android.app.Activity
import android.content.Intent

object ActivityNavigator {
    fun navigate(activity: Activity, target: Class<out Activity>) = activity.startActivity(Intent(activity, target))
}
