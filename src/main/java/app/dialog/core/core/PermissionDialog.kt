package app.dialog.core.core

import android.app.Activity
import com.xd.camera.happypatty.R

/**
 * Says why a permission is needed (type 1 the camera, any other type storage); its confirm runs
 * the screen's next step: asking again, or opening the settings page.
 */
open class PermissionDialog(activity: Activity, type: Int) : TipDialog(
    activity,
    activity.getString(R.string.permission_title),
    activity.getString(if (type == 1) R.string.permission_camera else R.string.permission_storage),
    activity.getString(R.string.permission_go)
) {
    fun interface ConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: ConfirmListener) {
        onConfirm = listener::onConfirm
    }

    fun setConfirmListener(listener: ConfirmListener) = setOnConfirmListener(listener)
}
