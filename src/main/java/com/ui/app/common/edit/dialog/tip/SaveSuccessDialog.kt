/*
 * Fills the shared tip dialog with the save-success title, the saved-to-album message and an OK
 * label; its final argument stays null.
 */
package com.ui.app.common.edit.dialog.tip

import android.app.Activity
import app.dialog.core.core.TipDialog
import com.xd.camera.happypatty.R

class SaveSuccessDialog(activity: Activity) : TipDialog(
    activity,
    activity.getString(R.string.save_success),
    activity.getString(R.string.saved_to_album),
    activity.getString(R.string.ok),
    null
)
