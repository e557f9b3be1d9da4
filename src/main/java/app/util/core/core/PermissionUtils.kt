package app.util.core.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.xd.camera.happypatty.R

/**
 * Checks granted permissions and opens the app's page in the system settings, where a permission
 * refused for good can still be granted.
 */
object PermissionUtils {
    fun hasPermissions(permissions: Array<String>, activity: Activity) = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    fun openSettings(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
    )

    fun openPermissionSettings(activity: Activity) = openSettings(activity)
    fun open(activity: Activity) = openSettings(activity)
    fun openAppSettings(activity: Activity) = openSettings(activity)

    fun onPermissionDenied(activity: Activity) = ToastUtils.show(activity.getString(R.string.permission_denied))
}
