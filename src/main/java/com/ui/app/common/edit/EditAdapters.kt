/*
 * Binds colour swatches and sticker images into list cells, and adds a tip dialog with a text
 * input that reports the typed watermark.
 */
package com.ui.app.common.edit

import android.app.Activity
import android.graphics.Color
import android.view.View
import app.dialog.core.core.TipDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.happypatty.R

class ColorItem(var selected: Boolean?, val color: String)

/** Colour swatches; the selected one shows a check. */
open class ItemAdapter : BaseQuickAdapter<ColorItem, BaseViewHolder>(R.layout.item_color) {
    override fun convert(holder: BaseViewHolder, item: ColorItem) {
        holder.getView<View>(R.id.v_color).setBackgroundColor(Color.parseColor(item.color))
        // The check shows only for true; null and false both hide it.
        holder.setGone(R.id.iv_check, item.selected != true)
    }
}

/** The paint mode's swatches. */
class PaintColorAdapter : ItemAdapter()

/** The sticker images, by resource id. */
class StickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_sticker) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_sticker, item)
    }
}

/** Asks for the watermark's text. */
class WatermarkDialog(activity: Activity, title: String) : TipDialog(activity, title, activity.getString(R.string.watermark_hint)) {
    interface Callback {
        fun onConfirm(watermarkContent: String)
    }

    init {
        // Shows the input field in the tip dialog's layout.
        input.visibility = View.VISIBLE
    }

    fun setCallback(callback: Callback) {
        // The text is read when the user confirms, not when the callback is set.
        onConfirm = { callback.onConfirm(input.text.toString()) }
    }
}
