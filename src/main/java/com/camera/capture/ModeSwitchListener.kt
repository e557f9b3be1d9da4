/*
 * Confirm handler for the permission dialog: mode 1 requests the storage permissions again, and
 * any other mode calls PermissionPageUtils.openSettings.
 */
package com.camera.capture

import com.toolkit.util.common.PermissionPageUtils
import app.dialog.core.core.PermissionDialog

class ModeSwitchListener(
    private val mode: Int,
    private val activity: CameraActivity
) : PermissionDialog.ConfirmListener {

    override fun onConfirm() {
        if (mode == 1) {
            activity.requestPermissions()
        } else {
            PermissionPageUtils.openSettings(activity)
        }
    }
}
