/*
 * Lets the user edit one image, passed in by URI, in one of four modes chosen by the integer
 * "edit_type" extra, and saves the result as a new image file. initV reads the extras, wires the
 * shared toolbar buttons and then, per mode, shows exactly one editing view (CropView for modes 1
 * and 4, StickerView for 2, DrawPaintView for 3) with its bottom panel, loads the image into it
 * and fills a picker list whose taps are forwarded to that view. save later asks the same view for
 * its cropBitmap, writes it through saveBitmapAlbum, recycles it, clears the view and shows a
 * reused success dialog. editType and imageUri are set in initV and read by every later click
 * handler, so the handlers assume initV has already run.
 */
package com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R

import app.core.ui.util.addWatermark
import com.ext.app.common.onMain
import com.ui.app.common.edit.ColorItem
import com.ui.app.common.edit.ItemAdapter
import com.ui.app.common.edit.PaintColorAdapter
import com.ui.app.common.edit.StickerAdapter
import com.ui.app.common.edit.WatermarkDialog
import com.ui.app.common.edit.dialog.tip.SaveSuccessDialog
import app.util.core.core.ClickBinder as ClickUtils
import com.util.app.common.FileUtils
import com.util.app.common.HomeLayoutHelper
import app.location.map.client.PreferenceStore
import com.util.app.common.ToastUtils

import org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener

class ImageEditActivity : BaseActivity() {

    /**
     * Shared palette for the text colour list (modes 1 and 4) and the brush colour list (mode 3);
     * the first entry starts selected, and the item click handlers keep at most one entry selected
     * by flipping these same objects.
     */
    val colorItems = mutableListOf<ColorItem>()
    /**
     * Sticker order here is the order of the sticker strip. These ids are also matched in the
     * mode 2 click handler, so edits must keep both places in step.
     */
    val stickerIds = mutableListOf<Int>()
    /**
     * Defaults to 1 and is replaced in initV; any value outside 1..4 shows no mode layout and
     * makes save do nothing.
     */
    var editType: Int = 1
    /**
     * Stays empty until initV copies the "imageUri" extra; it is then handed to whichever view the
     * mode shows.
     */
    var imageUri = ""

    init {
        colorItems.add(ColorItem(true, "#ffffff"))
        colorItems.add(ColorItem(false, "#FF9C8D"))
        colorItems.add(ColorItem(false, "#FF7C4A"))
        colorItems.add(ColorItem(false, "#71C297"))
        colorItems.add(ColorItem(false, "#5FCAF9"))
        colorItems.add(ColorItem(false, "#BF87A7"))
        colorItems.add(ColorItem(false, "#C3528C"))
        colorItems.add(ColorItem(false, "#008EC7"))
        colorItems.add(ColorItem(false, "#7BB7D2"))
        colorItems.add(ColorItem(false, "#FF9E6B"))
        colorItems.add(ColorItem(false, "#6CC5BD"))
        colorItems.add(ColorItem(false, "#DFB9CB"))
        colorItems.add(ColorItem(false, "#FFC7A6"))
        colorItems.add(ColorItem(false, "#D2A351"))
        colorItems.add(ColorItem(false, "#ABE5E5"))
        colorItems.add(ColorItem(false, "#F0E8D6"))
        colorItems.add(ColorItem(false, "#007E81"))
        colorItems.add(ColorItem(false, "#7B83D2"))

        // Sticker image resource ids
        stickerIds.add(R.mipmap.sticker_19)
        stickerIds.add(R.mipmap.sticker_20)
        stickerIds.add(R.mipmap.sticker_21)
        stickerIds.add(R.mipmap.sticker_22)
        stickerIds.add(R.mipmap.sticker_23)
        stickerIds.add(R.mipmap.sticker_14)
        stickerIds.add(R.mipmap.sticker_15)
        stickerIds.add(R.mipmap.sticker_16)
        stickerIds.add(R.mipmap.sticker_17)
        stickerIds.add(R.mipmap.sticker_18)
        stickerIds.add(R.mipmap.sticker_7)
        stickerIds.add(R.mipmap.sticker_8)
        stickerIds.add(R.mipmap.sticker_9)
        stickerIds.add(R.mipmap.sticker_10)
        stickerIds.add(R.mipmap.sticker_11)
        stickerIds.add(R.mipmap.sticker_26)
        stickerIds.add(R.mipmap.sticker_1)
        stickerIds.add(R.mipmap.sticker_13)
        stickerIds.add(R.mipmap.sticker_25)
        stickerIds.add(R.mipmap.sticker_28)
        stickerIds.add(R.mipmap.sticker_30)
        stickerIds.add(R.mipmap.sticker_31)
        stickerIds.add(R.mipmap.sticker_32)
        stickerIds.add(R.mipmap.sticker_33)
        stickerIds.add(R.mipmap.sticker_34)
        stickerIds.add(R.mipmap.sticker_2)
        stickerIds.add(R.mipmap.sticker_3)
        stickerIds.add(R.mipmap.sticker_4)
        stickerIds.add(R.mipmap.sticker_5)
        stickerIds.add(R.mipmap.sticker_6)
    }

    /**
     * Left empty; this activity does all its setup in initV.
     */
    override fun initD() {

    }

    override fun initV(savedInstanceState: Bundle?) {
        HomeLayoutHelper.setupTop(this, findViewById<RelativeLayout>(R.id.rl_top))
        HomeLayoutHelper.attach(this)
        // A missing extra falls back to 1, so the CropView mode is the default.
        editType = intent.getIntExtra("edit_type", 1)
        // The !! makes the "imageUri" extra a precondition: starting this activity without it
        // throws a NullPointerException here.
        imageUri = intent.getStringExtra("imageUri")!!
        ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_save), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // Saving is routed through onMain rather than called directly from the click
                // callback.
                onMain {
                    save()
                }
            }
        })
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.iv_sure), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // Only the CropView modes take typed text; in modes 2 and 3 the confirm button
                // does nothing.
                if (editType == 1 || editType == 4){
                    val text = findViewById<EditText>(R.id.et_text_content).text.toString()
                    // An empty field is ignored, so setText never receives an empty string.
                    if (text.isEmpty()){
                        return
                    }
                    findViewById<CropView>(R.id.crop_view).setText(text)
                }
            }
        })

        ClickUtils.setOnClick(findViewById<ImageView>(R.id.iv_clear), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // Clearing is gated the same way as confirming: it runs only in modes 1 and 4, and
                // only while the text field is non-empty.
                if (editType == 1 || editType == 4){
                    val text = findViewById<EditText>(R.id.et_text_content).text.toString()
                    if (text.isEmpty()){
                        return
                    }
                    findViewById<CropView>(R.id.crop_view).clearText()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_wate_matermark), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val watermarkDialog = WatermarkDialog(this@ImageEditActivity, "添加水印")
                watermarkDialog.setCallback(object : WatermarkDialog.Callback{
                    override fun onConfirm(watermarkContent: String) {
                        // The !! assumes CropView already has a cropBitmap when the user confirms;
                        // if it is null this throws, and the Boolean result of saveCroppedBitmap
                        // is ignored.
                        saveCroppedBitmap(findViewById<CropView>(R.id.crop_view).cropBitmap!!,watermarkContent)

                    }

                })
                watermarkDialog.show()
            }
        })
        // Each branch sets the visibility of all six panels so only its own view and bottom bar
        // show; rl_bottom_mark is only made visible by mode 4 and is left untouched by the others.
        when (editType) {
            1 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.VISIBLE
                findViewById<CropView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "文字"
                // The image is loaded inside post so the call runs after the view has been
                // attached and laid out; setEditType is called before setImgUris, matching the
                // order used again in saveCroppedBitmap.
                findViewById<CropView>(R.id.crop_view).post {
                    findViewById<CropView>(R.id.crop_view).setEditType(editType)
                    findViewById<CropView>(R.id.crop_view).setImgUris(imageUri)
                }
                val layoutManager1 = LinearLayoutManager(this)
                layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager1
                val adapter1 = ItemAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter1
                // Keeps a single selection: tapping the already selected colour returns early,
                // otherwise every item is cleared, the tapped one is marked and its colour goes to
                // CropView. For example, tapping position 3 unselects "#ffffff", selects "#5FCAF9"
                // and sets that as the text colour.
                adapter1.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as ColorItem
                    if (bean.selected!!) {
                        return@setOnItemClickListener
                    }
                    adapter.data.forEach {
                        (it as ColorItem).selected = false
                    }
                    bean.selected = true
                    findViewById<CropView>(R.id.crop_view).setTextColor(bean.color)
                    // notifyDataSetChanged redraws every row, because the previously selected row
                    // is not tracked and could be anywhere in the list.
                    adapter.notifyDataSetChanged()
                }
                adapter1.setList(colorItems)
            }

            2 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.VISIBLE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "贴纸"
                findViewById<StickerView>(R.id.sticker_view).post {
                    findViewById<StickerView>(R.id.sticker_view).setImgUris(imageUri)
                }
                val layoutManager1 = LinearLayoutManager(this)
                layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view2).layoutManager = layoutManager1
                val adapter1 = StickerAdapter()
                findViewById<RecyclerView>(R.id.recycler_view2).adapter = adapter1
                // Adapter items are the raw resource ids from stickerIds, so the tapped entry is
                // cast straight to Int and compared against R.mipmap ids.
                adapter1.setOnItemClickListener { adapter, _, position ->
                    val bean = adapter.data[position] as Int
                    // Only these four sticker ids write a preference flag; each removes the key
                    // and then stores true under it. Every other sticker skips straight to
                    // addSticker.
                    when (bean) {
                        R.mipmap.sticker_32 -> {
                            PreferenceStore.remove("sticker_7")
                            PreferenceStore.put("sticker_7", true)
                        }

                        R.mipmap.sticker_33 -> {
                            PreferenceStore.remove("sticker_8")
                            PreferenceStore.put("sticker_8", true)
                        }

                        R.mipmap.sticker_34 -> {
                            PreferenceStore.remove("sticker_9")
                            PreferenceStore.put("sticker_9", true)
                        }

                        R.mipmap.sticker_2 -> {
                            PreferenceStore.remove("sticker_10")
                            PreferenceStore.put("sticker_10", true)
                        }
                    }
                    // The sticker is added for every tap, including the four flagged ids above.
                    onMain {
                        addSticker(bean)
                    }

                }
                adapter1.setList(stickerIds)
            }

            3 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "画笔"
                findViewById<DrawPaintView>(R.id.draw_paint_view).post {
                    findViewById<DrawPaintView>(R.id.draw_paint_view).setImgUris(imageUri)
                }
                // The seek bar progress is passed straight to the view as the stroke width, so the
                // bar's range is the width range.
                findViewById<SeekBar>(R.id.seekbar).onSeekBarChangeListener {
                    onProgressChanged { _, progress, _ ->
                        findViewById<DrawPaintView>(R.id.draw_paint_view).setStrokeWidth(progress)
                    }
                }
                findViewById<TextView>(R.id.tv_eraser).setOnClickListener {
                    // The eraser state is kept only in the button's label: each tap compares the
                    // label with one of the two texts and swaps it, so a label matching neither
                    // text makes the tap a no-op.
                    if (findViewById<TextView>(R.id.tv_eraser).text == "擦除"){
                        findViewById<DrawPaintView>(R.id.draw_paint_view).enableEraser()
                        findViewById<TextView>(R.id.tv_eraser).text = "退出擦除"
                    }else if(findViewById<TextView>(R.id.tv_eraser).text == "退出擦除"){
                        findViewById<DrawPaintView>(R.id.draw_paint_view).disableEraser()
                        findViewById<TextView>(R.id.tv_eraser).text = "擦除"
                    }
                }
                // Two rows laid out horizontally, so the 18 palette colours form 9 columns.
                val layoutManager1 = GridLayoutManager(this, 2)
                layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view3).layoutManager = layoutManager1
                val adapter1 = PaintColorAdapter()
                findViewById<RecyclerView>(R.id.recycler_view3).adapter = adapter1
                // Same single-selection rule as the mode 1 palette, but the chosen colour goes to
                // DrawPaintView.setTextColor. Since colorItems is shared, the selection starts
                // from whatever flags the list holds.
                adapter1.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as ColorItem
                    if (bean.selected!!) {
                        return@setOnItemClickListener
                    }
                    adapter.data.forEach {
                        (it as ColorItem).selected = false
                    }
                    bean.selected = true
                    findViewById<DrawPaintView>(R.id.draw_paint_view).setTextColor(bean.color)
                    adapter.notifyDataSetChanged()

                }
                adapter1.setList(colorItems)
            }
            // Reuses CropView and the rl_bottom_1 colour list wiring from mode 1, but keeps
            // rl_bottom_1 hidden and shows rl_bottom_mark instead.
            4 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_mark).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "水印"
                findViewById<CropView>(R.id.crop_view).post {
                    findViewById<CropView>(R.id.crop_view).setEditType(editType)
                    findViewById<CropView>(R.id.crop_view).setImgUris(imageUri)
                }
                val layoutManager1 = LinearLayoutManager(this)
                layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager1
                val adapter1 = ItemAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter1
                adapter1.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as ColorItem
                    if (bean.selected!!) {
                        return@setOnItemClickListener
                    }
                    adapter.data.forEach {
                        (it as ColorItem).selected = false
                    }
                    bean.selected = true
                    findViewById<CropView>(R.id.crop_view).setTextColor(bean.color)
                    adapter.notifyDataSetChanged()

                }

                adapter1.setList(colorItems)
            }

        }

    }

    /**
     * Each branch follows the same order: read the active view's cropBitmap, save it, recycle it,
     * clear the view, then show the dialog. A null bitmap shows the failure toast and leaves the
     * view untouched.
     */
    fun save(){
        when (editType) {
            1 -> {
                val bitmap = findViewById<CropView>(R.id.crop_view).cropBitmap
                if (bitmap != null){
                    saveBitmapAlbum(bitmap)
                    // The bitmap is recycled straight after saveBitmapAlbum returns, so nothing
                    // after this line may draw or read it.
                    bitmap.recycle()
                    findViewById<CropView>(R.id.crop_view).clearAll()
                    successfullySaved()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
            2 -> {
                val bitmap = findViewById<StickerView>(R.id.sticker_view).cropBitmap
                if (bitmap != null){
                    saveBitmapAlbum(bitmap)
                    bitmap.recycle()
                    findViewById<StickerView>(R.id.sticker_view).clearStickers()
                    successfullySaved()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }

            3 -> {
                val bitmap = findViewById<DrawPaintView>(R.id.draw_paint_view).cropBitmap
                if (bitmap != null){
                    saveBitmapAlbum(bitmap)
                    bitmap.recycle()
                    findViewById<DrawPaintView>(R.id.draw_paint_view).clearAll()
                    successfullySaved()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
            4 -> {
                val bitmap = findViewById<CropView>(R.id.crop_view).cropBitmap
                if (bitmap != null){
                    saveBitmapAlbum(bitmap)
                    bitmap.recycle()
                    findViewById<CropView>(R.id.crop_view).clearAll()
                    successfullySaved()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
        }
    }

    fun saveBitmapAlbum(bitmap : Bitmap){
        val saveBitmap = FileUtils.saveBitmap(bitmap, this)
        try {
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$saveBitmap")
                )
            )
        } catch (e: Exception) {
            // A failing broadcast is only logged; the file has already been written and save still
            // goes on to show the success dialog.
            e.printStackTrace()
        }
    }
    /**
     * Created on the first successful save and reused afterwards, so repeated saves show the same
     * dialog instance.
     */
    var dialog : SaveSuccessDialog? = null
    fun successfullySaved() {
        if (dialog == null){
            dialog = SaveSuccessDialog(this)
        }
        dialog!!.show()
    }

    /**
     * Returns false and leaves the input bitmap unrecycled when addWatermark returns null. On
     * success the input is recycled, the watermarked copy is written to a new file, CropView is
     * reloaded from that path inside post, and the copy is recycled right away because the view
     * now loads from the file, not from the bitmap.
     */
    fun saveCroppedBitmap(bitmap: Bitmap,watermarkContent :String): Boolean {
        val watermarked = addWatermark(this, bitmap, watermarkContent)
        if (watermarked != null){
            bitmap.recycle()
            val newPath = FileUtils.saveBitmap(watermarked,this)
            findViewById<CropView>(R.id.crop_view).post {
                findViewById<CropView>(R.id.crop_view).setEditType(editType)
                findViewById<CropView>(R.id.crop_view).setImgUris(newPath)
            }
            watermarked.recycle()
            return true
        }
        return false
    }

    /**
     * StickerView.addSticker reports refusal by returning false, and that is turned into a toast;
     * a true result needs no further action here.
     */
    fun addSticker(id : Int){
        if (!findViewById<StickerView>(R.id.sticker_view).addSticker(id)) {
            ToastUtils.show("最多添加10张贴图")
        }
    }

    /**
     * Supplies the layout resource that holds every view id looked up in this activity.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_image_edit
    }
}
