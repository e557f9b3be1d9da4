package app.location.map.client

import android.app.Activity

/** The home camera's permission dialog, whose confirm action is a [ConfirmListener.run]. */
class PermissionDialog(activity: Activity, type: Int) : app.dialog.core.core.PermissionDialog(activity, type) {
    interface ConfirmListener {
        fun run()
    }

    fun setConfirmListener(listener: ConfirmListener) = setOnConfirmListener { listener.run() }
}
