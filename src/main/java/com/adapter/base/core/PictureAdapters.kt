/*
 * Two BaseQuickAdapter lists load pictures with Glide: one shows whether each ImageBean is
 * checked, the other shows the chosen paths and reports delete taps by position.
 */
package com.adapter.base.core

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rewtyshs.nvbdgdgs.tersfxhss.ImageBean
import com.xd.camera.happypatty.R

/** The collage chooser's grid of photos, each showing whether it is checked. */
class PictureAdapter(pictures: MutableList<ImageBean>, val mediaType: Int) :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_choose_picture, pictures) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_picture))
        // setGone with true hides the mark, so only checked items show it.
        holder.setGone(R.id.iv_check, !item.isChecked)
    }
}

/** The strip of selected photos, each with a delete control. */
class SelectedAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_selected) {
    interface DeleteListener {
        fun delete(position: Int)
    }

    private var deleteListener: DeleteListener? = null

    init {
        // Child clicks reach the listener only for ids registered here, so the delete icon must be
        // added before its taps are reported.
        addChildClickViewIds(R.id.iv_delete)
        // Taps are dropped while no listener is set; the position is the item's index in the
        // adapter's data.
        setOnItemChildClickListener { _, _, position -> deleteListener?.delete(position) }
    }

    fun setOnDeleteListener(listener: DeleteListener) {
        deleteListener = listener
    }

    /**
     * setList replaces the whole data set and refreshes the list.
     */
    fun setData(list: List<String>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_picture))
    }
}
