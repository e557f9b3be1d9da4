package com.widget.common.dialog

import android.app.Activity
import app.dialog.core.core.PermissionDialog

/** The comic camera's permission dialog, whose confirm action is an [OnButtonClickListener]. */
class ConfirmDialog(activity: Activity, type: Int) : PermissionDialog(activity, type) {
    interface OnButtonClickListener {
        fun onConfirmClick()
    }

    fun setOnConfirmClickListener(listener: OnButtonClickListener) = setOnConfirmListener { listener.onConfirmClick() }
}
