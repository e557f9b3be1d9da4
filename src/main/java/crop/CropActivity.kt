/*
 * Lets the user confirm a crop of one photo file and writes the result into the album. initV reads
 * the path and crop type from the intent and shows the photo through Glide. On save it decodes the
 * file, splits it with crop, saves each bitmap through PathUtils and registers each saved path
 * through publish. Only after all of that does it toast and finish.
 */
package crop

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.core.core.ToastUtils
import com.bumptech.glide.Glide
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.toolkit.util.common.PathUtils
import com.xd.camera.happypatty.R

/**
 * Shows the photo "imageUri"; save cuts it into the centred square (crop_type 1) or a 3 x 3 grid of
 * nine equal squares of it (crop_type 9), saves the pieces into the album, and closes.
 */
class CropActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        val path = intent.getStringExtra("imageUri")
        // Any value other than 9, including the default 1, gets the single-square title here and
        // the single-square path in crop.
        val cropType = intent.getIntExtra("crop_type", 1)
        findViewById<TextView>(R.id.tv_title).text = getString(if (cropType == 9) R.string.home_rl_cj9 else R.string.home_rl_cj)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val image = findViewById<ImageView>(R.id.iv_image)
        image.visibility = View.VISIBLE
        Glide.with(this).load(path).into(image)
        val save = findViewById<TextView>(R.id.tv_action)
        save.visibility = View.VISIBLE
        save.setOnClickListener {
            // The full file is decoded here; a missing or unreadable file gives null and ends at
            // the failure toast, with nothing saved.
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap == null) {
                ToastUtils.show(getString(R.string.save_failed))
                return@setOnClickListener
            }
            crop(bitmap, cropType).forEach { publish(PathUtils.saveBitmap(it, this)) }
            ToastUtils.show(getString(R.string.saved_to_album))
            finish()
        }
    }

    override fun initD() {}

    /**
     * Records the saved path in MediaStore as a PNG row, so the album lists the file.
     */
    private fun publish(path: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, path)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    companion object {
        /** The centred square, or for crop_type 9 its nine pieces, row by row. */
        fun crop(bitmap: Bitmap, cropType: Int): List<Bitmap> {
            val side = minOf(bitmap.width, bitmap.height)
            val left = (bitmap.width - side) / 2
            val top = (bitmap.height - side) / 2
            // Example: for 1200 x 900, side is 900, left 150 and top 0, so the single square
            // covers x 150 to 1050.
            if (cropType != 9) return listOf(Bitmap.createBitmap(bitmap, left, top, side, side))
            val piece = side / 3
            // Index it gives the column as it % 3 and the row as it / 3. For side 900 the piece is
            // 300, and piece 4 starts at x 150 + 300 = 450, y 0 + 300 = 300. A side of 1000 gives
            // pieces of 333, which leaves out the square's last pixel column and row.
            return (0 until 9).map { Bitmap.createBitmap(bitmap, left + it % 3 * piece, top + it / 3 * piece, piece, piece) }
        }
    }
}
