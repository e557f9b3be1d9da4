package com.app.about

import client.dialog.core.impl.ViewModelInitializer

class CancelAccountListener(val activity: AboutActivity) :
    ViewModelInitializer.OnConfirmListener {

    /**
     * The first confirmation only opens the second dialog; nothing is removed here.
     */
    override fun onConfirm() {
        activity.showCancelAccountDialog()
    }
}
