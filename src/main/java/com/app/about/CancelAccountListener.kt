/*
 * Forwards a confirm on the first cancel-account dialog to the activity's second confirmation
 * dialog.
 */
package com.app.about

import client.dialog.core.impl.CancelAccountDialog

class CancelAccountListener(val activity: AboutActivity) :
    CancelAccountDialog.OnConfirmListener {

    override fun onConfirm() {
        activity.showCancelAccountDialog()
    }
}
