package client.dialog.core.impl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.dialog.core.core.TipDialog

/** Account deletion: step 0 asks, step 1 is the final confirmation. */
class ViewModelInitializer(activity: Activity, step: Int) : TipDialog(
    activity,
    "注销账号",
    if (step == 0) "注销后，您的账号信息和使用记录将被清除，确定要注销吗？" else "注销后无法恢复，是否确认注销？",
    if (step == 0) "继续" else "确认注销"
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
    "撤回同意",
    "撤回同意后，应用将清除本地数据并退出，确定撤回吗？"
) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirm = listener::onConfirm
    }
}

/** The update dialog: the new version and its notes; update opens [downloadUrl]. */
class LocationManager2(
    activity: Activity,
    versionId: String,
    versionBody: String,
    downloadUrl: String,
    mustUpdate: Boolean
) : TipDialog(activity, "发现新版本 V$versionId", versionBody, "立即更新", if (mustUpdate) null else "以后再说") {
    init {
        setCancelable(!mustUpdate)
        onConfirm = { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
    }
}
