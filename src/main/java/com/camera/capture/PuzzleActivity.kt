/*
 * Decodes the photo files named in the intent and stacks them into one white-backed bitmap at a
 * fixed width. The collage is kept in a field so that the save button can write it as a PNG,
 * register the file's path with MediaStore, and return RESULT_OK.
 */
package com.camera.capture

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.core.core.ToastUtils
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.toolkit.util.common.PathUtils
import com.xd.camera.happypatty.R

/**
 * Joins the photos "imageUriList" into one collage, one above the other at a common width; save
 * puts it into the album and finishes with RESULT_OK.
 */
class PuzzleActivity : BaseActivity() {
    private var collage: Bitmap? = null

    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.home_rl_pj)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // The list extra must be present. Paths that fail to decode are dropped by mapNotNull
        // rather than stopping the join.
        collage = join(intent.getStringArrayListExtra("imageUriList")!!.mapNotNull { BitmapFactory.decodeFile(it) })
        val image = findViewById<ImageView>(R.id.iv_image)
        image.visibility = View.VISIBLE
        image.setImageBitmap(collage)
        val save = findViewById<TextView>(R.id.tv_action)
        save.visibility = View.VISIBLE
        save.setOnClickListener {
            val values = ContentValues()
            // PathUtils writes the PNG file first, and the row then records its path in the DATA
            // column.
            values.put(MediaStore.Images.Media.DATA, PathUtils.saveBitmap(collage!!, this))
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ToastUtils.show(getString(R.string.saved_to_album))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun initD() {}

    companion object {
        const val WIDTH = 1080

        /** The photos scaled to [WIDTH] and stacked top to bottom. */
        fun join(photos: List<Bitmap>): Bitmap {
            // Keeps each photo's aspect ratio at the new width, with integer division: a 4000 x
            // 3000 photo becomes 3000 * 1080 / 4000 = 810 rows.
            val heights = photos.map { it.height * WIDTH / it.width }
            // Needs at least one photo, since a total height of 0 is rejected by createBitmap.
            val result = Bitmap.createBitmap(WIDTH, heights.sum(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            // White shows through any transparent pixels of the photos.
            canvas.drawColor(Color.WHITE)
            var top = 0
            photos.forEachIndexed { i, photo ->
                canvas.drawBitmap(photo, null, Rect(0, top, WIDTH, top + heights[i]), null)
                top += heights[i]
            }
            return result
        }
    }
}
