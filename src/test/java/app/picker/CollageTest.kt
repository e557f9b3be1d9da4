/*
 * Tests the collage flow: ChoosePictureActivity opened with type 10 picks photos, and
 * PuzzleActivity stacks them into one image and saves it. controller adds one album row per size
 * pair, each a PNG of that size in a temporary folder, grants storage and builds the activity; it
 * returns the controller so a test can drive the lifecycle. tap clicks rows of the photo list,
 * count reads the selected-quantity label, and startPuzzle selects the first two photos, starts
 * the puzzle and returns the intent sent for a result. The chooser accepts between 2 and 6 photos
 * and refuses ones that are too tall or cannot be decoded.
 */
package app.picker

import android.Manifest.permission.READ_EXTERNAL_STORAGE as R_P
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as W_P
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore.Images.Media.DATA
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.TestSupport
import com.camera.capture.ChoosePictureActivity
import com.camera.capture.PuzzleActivity
import com.xd.camera.happypatty.R
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CollageTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created with the test instance, so rows are added before the activity under test queries the
     * album.
     */
    private val album = TestSupport.album()

    private fun controller(vararg sizes: Pair<Int, Int>): ActivityController<ChoosePictureActivity> {
        sizes.forEachIndexed { i, (w, h) -> album.rows.add(ContentValues().apply { put(DATA, TestSupport.png(tmp.root, "p$i.png", w, h)) }) }
        shadowOf(app).grantPermissions(R_P, W_P)
        return Robolectric.buildActivity(ChoosePictureActivity::class.java, Intent(app, ChoosePictureActivity::class.java).putExtra("type", 10)).setup()
    }

    private fun chooser(vararg sizes: Pair<Int, Int>) = controller(*sizes).get()

    /**
     * Uses RecyclerView.item from PickerTest.kt, which lays the list out at 1080x1920 before
     * finding the row.
     */
    private fun item(a: Activity, list: Int, i: Int) = a.findViewById<RecyclerView>(list).item(i)

    private fun tap(a: Activity, vararg i: Int) = i.forEach { item(a, R.id.choose_picture_recycler_list, it).performClick() }
    private fun count(a: Activity) = a.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString()
    private fun url(i: Int) = album.rows[i].getAsString(DATA)

    private fun startPuzzle(a: ChoosePictureActivity): Intent {
        tap(a, 0, 1)
        a.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d is ProgressDialog && d.isShowing)
        // A real wall-clock wait, not looper time, so each test using this helper takes at least
        // 1.3 seconds.
        Thread.sleep(1300)
        // Continues only after the puzzle screen was started for a result and the progress dialog
        // has closed.
        TestSupport.idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null && !d.isShowing }
        assertFalse(d.isShowing)
        return shadowOf(a).nextStartedActivityForResult.intent
    }

    @Test
    fun listsAndChecksPhotos() {
        val a = chooser(50 to 50, 50 to 50, 50 to 50)
        // Unlike the photo picker, this list keeps album row order.
        assertEquals((0..2).map(::url), a.pictureAdapter!!.data.map { it.url })
        // Tapping row 0 a second time unchecks it, leaving rows 1 and 2 selected in that order.
        tap(a, 0, 1, 2, 0)
        assertEquals("2", count(a))
        assertEquals(listOf(url(1), url(2)), a.selectedAdapter.data)
        // Deleting from the selected strip also unchecks the photo in the main list, so only row 2
        // stays checked.
        item(a, R.id.choose_picture_recycler_checked, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("1", count(a))
        assertEquals(listOf(url(2)), a.selectedAdapter.data)
        assertEquals(listOf(false, false, true), a.pictureAdapter!!.data.map { it.isChecked })
    }

    @Test
    fun returnKeepsChecksOfKeptPhotos() {
        val c = controller(50 to 50, 50 to 50, 50 to 50)
        val a = c.get()
        tap(a, 0, 1)
        File(url(0)).delete()
        c.pause().stop().restart().start().resume()
        // After photo 0's file is deleted and the activity restarts, the reloaded list has two
        // entries and the first is still checked.
        assertEquals(listOf(true, false), a.pictureAdapter!!.data.map { it.isChecked })
        tap(a, 0)
        assertEquals(listOf(url(0)), a.selectedAdapter.data)
        item(a, R.id.choose_picture_recycler_checked, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("0", count(a))
        // Every cursor the album handed out must be closed by the end.
        assertTrue(album.cursors.all { it.isClosed })
    }

    @Test
    fun refusesWrongCountsAndBadPhotos() {
        // A file that is not an image now decodes to null instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val bad = File(tmp.root, "bad.png").apply { writeText("x") }
        album.rows.add(ContentValues().apply { put(DATA, bad.path) })
        // The unreadable file is row 0, seven 50x50 photos are rows 1 to 7, and the 10x3001 photo
        // is row 8.
        val a = chooser(*Array(7) { 50 to 50 }, 10 to 3001)
        val start = { a.findViewById<View>(R.id.choose_picture_start_puzzle).performClick(); ShadowToast.getTextOfLatestToast() }
        tap(a, 1)
        // One photo is too few to start.
        assertEquals("请选择至少2张图片", start())
        tap(a, 2, 3, 4, 5, 6, 7)
        // Seven photos are more than the limit of six.
        assertEquals("图片不能超过6张", start())
        tap(a, 8)
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        tap(a, 0)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        // Neither the too-tall photo nor the unreadable one was added, so the count stays at 7.
        assertEquals("7", count(a))
    }

    @Test
    fun twoPhotosOpenPuzzle() {
        val a = chooser(50 to 50, 50 to 50, 50 to 50)
        val next = startPuzzle(a)
        assertEquals(PuzzleActivity::class.java.name, next.component!!.className)
        // The two paths are passed in selection order.
        assertEquals(listOf(url(0), url(1)), next.getStringArrayListExtra("imageUriList"))
    }

    @Test
    fun collageSavedAndChooserCloses() {
        val a = chooser(100 to 50, 50 to 50)
        val next = startPuzzle(a)
        // Clearing the album makes the saved collage the only row afterwards, so url(0) then
        // points at it.
        album.rows.clear()
        val p = Robolectric.buildActivity(PuzzleActivity::class.java, next).setup().get()
        val collage = (p.findViewById<ImageView>(R.id.iv_image).drawable as BitmapDrawable).bitmap
        // Each photo is scaled to a width of 1080 and stacked: 100x50 becomes 1080x540 and 50x50
        // becomes 1080x1080, giving a height of 540 + 1080 = 1620.
        assertEquals(listOf(1080, 540 + 1080), listOf(collage.width, collage.height))
        p.findViewById<View>(R.id.tv_action).performClick()
        assertEquals(1620, BitmapFactory.decodeFile(url(0)).height)
        assertTrue(p.isFinishing)
        // Passes the puzzle's result back to the chooser, which finishes on RESULT_OK.
        shadowOf(a).receiveResult(next, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        assertTrue(a.isFinishing)
    }
}
