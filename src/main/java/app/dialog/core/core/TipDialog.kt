package app.dialog.core.core

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xd.camera.happypatty.R

/**
 * The app's dialog: a title, a message, an optional input field, and confirm and cancel buttons.
 * Confirm closes it and runs [onConfirm]; a null cancel text leaves only the confirm button.
 */
open class TipDialog(
    activity: Activity,
    title: String,
    message: String,
    confirmText: String = activity.getString(R.string.confirm),
    cancelText: String? = activity.getString(R.string.cancel)
) : Dialog(activity, R.style.CastDialog) {
    var onConfirm: (() -> Unit)? = null
    val input: EditText

    init {
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_message).text = message
        input = findViewById(R.id.et_input)
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        confirm.text = confirmText
        confirm.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        if (cancelText == null) cancel.visibility = View.GONE else cancel.text = cancelText
        cancel.setOnClickListener { dismiss() }
    }
}
