package com.gallery.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rewtyshs.nvbdgdgs.tersfxhss.ImageBean
import com.xd.camera.happypatty.R

/**
 * The picker's grid: a take-photo cell (item type 4, child view ll_take) and photo cells (item
 * type 1, child view img) that show whether they are selected. [type] is the picker's type.
 */
class PhotoAdapter(context: Context, list: MutableList<ImageBean>, val type: Int) :
    BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(list) {
    private val selected = mutableSetOf<Int>()

    init {
        addItemType(4, R.layout.item_photo_take)
        addItemType(1, R.layout.item_photo)
        addChildClickViewIds(R.id.ll_take, R.id.img)
    }

    fun setSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    fun clearSelection() = selected.clear()

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        if (item.itemType != 1) return
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.img))
        holder.setGone(R.id.iv_check, getItemPosition(item) !in selected)
    }
}
