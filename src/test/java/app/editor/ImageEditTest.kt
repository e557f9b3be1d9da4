/*
 * Exercises ImageEditActivity through its four edit_type modes as these tests use them: 1 text, 2
 * stickers, 3 paint and 4 watermark. open writes a fresh 120x80 PNG into a temporary folder,
 * passes its path as imageUri, and drains the main looper before returning. row forces a
 * RecyclerView to measure and lay out so rows can be clicked, texts collects the text a view draws
 * onto a Robolectric canvas, and save clicks save and checks the dialog, the broadcast and the
 * size of the written file. Every mode except the failing one ends with save, so each edit must
 * still save at the source size.
 */
package app.editor

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.TestSupport
import app.util.core.core.PrefsUtils
import com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg.CropView
import com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg.DrawPaintView
import com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg.ImageEditActivity
import com.ui.app.common.edit.WatermarkDialog
import com.ui.app.common.edit.dialog.tip.SaveSuccessDialog
import com.xd.camera.happypatty.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageEditTest {
    /**
     * The folder and its PNGs are deleted after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * A getter, so the application is read again on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default path is evaluated on each call, so each open writes its own p.png.
     */
    private fun open(type: Int, path: String = TestSupport.png(tmp.root, "p.png", 120, 80)): ImageEditActivity {
        val i = Intent(app, ImageEditActivity::class.java).putExtra("imageUri", path).putExtra("edit_type", type)
        return Robolectric.buildActivity(ImageEditActivity::class.java, i).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.row(pos: Int): View {
        // Lists are not laid out in a unit test until measured; the fixed 2400x200 size binds the
        // rows, and a position outside what gets laid out has no holder and fails on the !!.
        measure(makeMeasureSpec(2400, EXACTLY), makeMeasureSpec(200, EXACTLY))
        layout(0, 0, 2400, 200)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun RecyclerView.click(pos: Int) = row(pos).performClick().also { idle() }

    /**
     * Draws the view onto a Robolectric canvas and returns the recorded text drawing events in
     * order, so a test can read both the string and the paint.
     */
    private fun texts(v: View) = Canvas().also { v.draw(it) }.let { c ->
        val s = shadowOf(c)
        (0 until s.textHistoryCount).map { s.getDrawnTextEvent(it) }
    }

    /** Saves, checks the success dialog and the album broadcast, and returns the saved file. */
    private fun save(a: ImageEditActivity): File {
        a.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is SaveSuccessDialog && ShadowDialog.getLatestDialog().isShowing)
        val b = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, b.action)
        // inJustDecodeBounds reads only the width and height without decoding pixels.
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(b.data!!.path, o)
        // The saved image keeps the source size of 120x80 in every edit mode.
        assertEquals(listOf(120, 80), listOf(o.outWidth, o.outHeight))
        return File(b.data!!.path!!)
    }

    @Test
    fun textAppliedColouredClearedAndSaved() {
        val a = open(1)
        // Type 1 hides the bottom watermark bar, while type 4 shows it.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_bottom_mark).visibility)
        val et = a.findViewById<EditText>(R.id.et_text_content)
        val crop = a.findViewById<CropView>(R.id.crop_view)
        val sure = a.findViewById<View>(R.id.iv_sure)
        et.setText("hi"); sure.performClick()
        a.findViewById<RecyclerView>(R.id.recycler_view).click(1)
        // Confirming with empty text does not remove "hi": the one drawn text stays "hi", now in
        // the colour of row 1, #FF9C8D.
        et.setText(""); sure.performClick()
        val e = texts(crop).single()
        assertEquals(listOf<Any>("hi", Color.parseColor("#FF9C8D")), listOf<Any>(e.text, e.paint.color))
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Only the picked colour row shows its check mark.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { rv.row(it).findViewById<View>(R.id.iv_check).visibility })
        et.setText("hi"); a.findViewById<View>(R.id.iv_clear).performClick()
        // The clear button removes the drawn text from the crop view.
        assertTrue(texts(crop).isEmpty())
        sure.performClick()
        save(a)
    }

    @Test
    fun stickersUpToTenFlaggedOnesStored() {
        val a = open(2)
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view2)
        (22..25).forEach { rv.click(it) }
        // After clicking positions 22 to 25, the prefs keys sticker_7 to sticker_10 must all read
        // true.
        assertTrue((7..10).all { PrefsUtils.get("sticker_$it") })
        (0..5).forEach { rv.click(it) }
        // Four plus six gives ten stickers, which is still allowed, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast())
        rv.click(6)
        // The eleventh sticker is refused with the ten-sticker limit toast.
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
        save(a)
    }

    @Test
    fun paintWidthColourEraserAndSave() {
        val a = open(3)
        val p = a.findViewById<DrawPaintView>(R.id.draw_paint_view)
        // paint is private to DrawPaintView and is read by reflection; renaming the field breaks
        // this line.
        val paint = DrawPaintView::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(p) as Paint
        a.findViewById<SeekBar>(R.id.seekbar).progress = 25
        a.findViewById<RecyclerView>(R.id.recycler_view3).click(2)
        // Seek bar progress 25 becomes a stroke width of 25f, and colour row 2 becomes #FF7C4A.
        assertEquals(listOf(25f, Color.parseColor("#FF7C4A").toFloat()), listOf(paint.strokeWidth, paint.color.toFloat()))
        // Down, move and up at x = 10, 30 and 50, all at y = 30, draw a single stroke.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, e ->
            p.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 10f + 20 * i, 30f, 0))
        }
        // The recorded path starts with a move to the first touch point, (10, 30).
        assertTrue(shadowOf(p.cropBitmap).description.contains("Path [Point(10.0,30.0,MOVE_TO)"))
        val eraser = a.findViewById<TextView>(R.id.tv_eraser)
        eraser.performClick()
        assertEquals("退出擦除", eraser.text)
        // Eraser mode is carried by setting an xfermode on the paint and changing the button text;
        // a second click clears both.
        assertTrue(paint.xfermode != null)
        eraser.performClick()
        assertEquals("擦除" to null, eraser.text to paint.xfermode)
        save(a)
    }

    @Test
    fun watermarkReloadsFromNewFileThenSaves() {
        val a = open(4)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_bottom_mark).visibility)
        // Opens the watermark dialog; typing "mark" and confirming writes a marked copy of the
        // image.
        a.findViewById<View>(R.id.tv_wate_matermark).performClick()
        val d = ShadowDialog.getLatestDialog() as WatermarkDialog
        d.input.setText("mark")
        d.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        val dir = File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name))
        // The app's folder in external storage must hold exactly one file, the marked copy.
        val marked = dir.listFiles()!!.single()
        // The crop view's bitmap description ends with that file, so the view reloaded its picture
        // from the new file.
        assertTrue(shadowOf(a.findViewById<CropView>(R.id.crop_view).cropBitmap).description.endsWith("file:$marked"))
        save(a)
    }

    @Test
    fun saveWithoutPhotoFails() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a missing file decodes to null, as on a device
        // The path points to a file that was never written.
        val a = open(1, File(tmp.root, "none.png").path)
        a.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
        // Saving fails with a toast and no success dialog appears.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
