/*
 * On confirming revocation, shows a toast and posts the activity's exitRunnable on its handler
 * with a 3000 ms delay, which then runs exitApp.
 */
package com.app.about

import android.widget.Toast
import client.dialog.core.impl.RevokeAgreementDialog

class RevokeAgreementListener(val mActivity: AboutActivity) :
    RevokeAgreementDialog.OnConfirmListener {

    override fun onConfirm() {
        Toast.makeText(
            mActivity,
            "已撤销协议，3s后将自动退出应用",
            Toast.LENGTH_SHORT
        ).show()
        mActivity.handler.postDelayed(mActivity.exitRunnable, 3000)
    }
}
