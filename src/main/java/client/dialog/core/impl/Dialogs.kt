package client.dialog.core.impl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.dialog.core.core.TipDialog
import com.xd.camera.happypatty.R

/** Account deletion: step 0 asks, step 1 is the final confirmation. */
class CancelAccountDialog(activity: Activity, step: Int) : TipDialog(
    activity,
    activity.getString(R.string.cancel_account),
    activity.getString(if (step == 0) R.string.cancel_account_ask else R.string.cancel_account_final),
    activity.getString(if (step == 0) R.string.go_on else R.string.cancel_account_confirm)
) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirm = listener::onConfirm
    }
}

/** Revoking the agreement to the privacy policy and the user agreement. */
class RevokeAgreementDialog(activity: Activity) : TipDialog(
    activity,
    activity.getString(R.string.revoke_agreement),
    activity.getString(R.string.revoke_agreement_ask)
) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirm = listener::onConfirm
    }
}

/** The update dialog: the new version and its notes; update opens [downloadUrl], and a forced update stays open. */
class UpdateDialog(
    activity: Activity,
    versionId: String,
    versionBody: String,
    downloadUrl: String,
    mustUpdate: Boolean
) : TipDialog(
    activity, activity.getString(R.string.new_version, versionId), versionBody, activity.getString(R.string.update_now),
    if (mustUpdate) null else activity.getString(R.string.update_later)
) {
    init {
        setCancelable(!mustUpdate)
        onConfirm = { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
        // A forced update keeps the dialog: update opens the download page and nothing closes it.
        if (mustUpdate) findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirm?.invoke() }
    }
}
