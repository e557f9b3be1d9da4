/*
 * Tests PhotoPickerActivity and the screens it opens: crop, edit, preview and camera. start adds n
 * album rows, each a 90x60 PNG named p0, p1 and so on, sets the storage permissions, and builds
 * the picker with a type extra plus any extras from x. cell finds a view inside the row at a list
 * position, and checked reports which of positions 1 and 2 show a check mark. Single selection,
 * the target opened for each type, publishing a camera shot, the refusal dialog, cropping and
 * preview are each covered by one test.
 */
package app.picker

import android.Manifest.permission.READ_EXTERNAL_STORAGE as R_P
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as W_P
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore.Images.Media.DATA
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import app.AlbumProvider
import app.TestSupport
import com.camera.capture.CameraActivity
import com.camera.capture.ImagePreviewActivity
import com.camera.capture.PhotoPickerActivity
import com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg.ImageEditActivity
import com.xd.camera.happypatty.R
import crop.CropActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Measures and lays the list out at exactly 1080x1920 so its rows are bound; a position outside
 * the laid-out area has no holder and fails on the !!. CollageTest uses this too.
 */
internal fun RecyclerView.item(i: Int): View {
    val spec = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
    measure(spec(1080), spec(1920))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * Collects every String posted on an EventBus while it is registered.
 */
class Sink { val got = mutableListOf<String>(); @Subscribe fun on(s: String) { got += s } }

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val album: AlbumProvider = TestSupport.album()
    /**
     * Every picker photo is 90x60, which the crop test relies on.
     */
    private fun png(n: String) = TestSupport.png(tmp.root, n, 90, 60)

    private fun start(type: Int, n: Int = 2, grant: Boolean = true, x: Intent.() -> Unit = {}): PhotoPickerActivity {
        repeat(n) { album.rows.add(ContentValues().apply { put(DATA, png("p$it.png")) }) }
        if (grant) shadowOf(app).grantPermissions(R_P, W_P) else shadowOf(app).denyPermissions(R_P, W_P)
        val i = Intent(app, PhotoPickerActivity::class.java).putExtra("type", type).apply(x)
        return Robolectric.buildActivity(PhotoPickerActivity::class.java, i).setup().get()
    }

    private fun cell(a: Activity, i: Int, id: Int): View = a.findViewById<RecyclerView>(R.id.rv).item(i).findViewById(id)

    /**
     * Position 0 is left out because in type 1 it is the take-photo entry, not a photo.
     */
    private fun checked(a: Activity) = (1..2).filter { cell(a, it, R.id.iv_check).visibility == View.VISIBLE }

    @Test
    fun listsNewestFirstAndSelectsOne() {
        val a = start(1)
        // In type 1 the list starts with one entry of item type 4, the take-photo cell, followed
        // by one photo entry per album row.
        assertEquals(listOf(4, 1, 1), a.adapter!!.data.map { it.itemType })
        // Photos are listed newest first, in reverse album row order.
        assertEquals(album.rows.reversed().map { it.getAsString(DATA) }, a.adapter!!.data.drop(1).map { it.url })
        cell(a, 1, R.id.img).performClick()
        assertEquals(listOf(1), checked(a))
        cell(a, 2, R.id.img).performClick()
        // Selection is single: checking position 2 unchecks position 1.
        assertEquals(listOf(2), checked(a))
        // Position 2 is album row 0 because the list is reversed.
        assertEquals(listOf(album.rows[0].getAsString(DATA)), a.selectedPaths)
        cell(a, 2, R.id.img).performClick()
        // Clicking the checked photo again clears the selection.
        assertEquals(listOf<Int>(), checked(a))
        assertTrue(a.selectedPaths.isEmpty())
    }

    @Test
    fun sureOpensByType() {
        start(11).findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        val sink = Sink().also { EventBus.getDefault().register(it) }
        val crop = CropActivity::class.java; val edit = ImageEditActivity::class.java
        // Each type maps to the activity it opens, the int extra it sets there and that extra's
        // expected value; for example 12 opens the crop screen with crop_type 9.
        for ((type, want) in mapOf(11 to Triple(crop, "crop_type", 1), 12 to Triple(crop, "crop_type", 9),
            13 to Triple(edit, "edit_type", 1), 16 to Triple(edit, "edit_type", 4), 5 to Triple(ImagePreviewActivity::class.java, "type", 5))) {
            // Each round keeps exactly one row, so rows[0] is that round's photo, and in these
            // types it sits at list position 0.
            album.rows.clear()
            val a = start(type, 1) { putExtra("isCameraToGallery", true) }
            cell(a, 0, R.id.img).performClick()
            a.findViewById<View>(R.id.tv_sure).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(want.first.name, next.component!!.className)
            assertEquals(want.third, next.getIntExtra(want.second, 0))
            assertEquals(album.rows[0].getAsString(DATA), next.getStringExtra("imageUri"))
            assertTrue(a.isFinishing)
        }
        // Five confirmations produce only one "111", so not every type posts it.
        assertEquals(listOf("111"), sink.got)
        // The default EventBus is shared by the process, so the sink is removed before other tests
        // run.
        EventBus.getDefault().unregister(sink)
    }

    @Test
    fun takePhotoPublishesAndReloads() {
        val a = start(1, 1)
        cell(a, 0, R.id.ll_take).performClick()
        // The take cell opens CameraActivity for a result, and that same intent is used to build
        // the camera screen.
        val cam = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, cam.component!!.className)
        TestSupport.addCameras(app)
        val c = Robolectric.buildActivity(CameraActivity::class.java, cam).setup().get()
        // The stand-in camera delivers no picture: the capture's result is a PNG written here.
        val shot = png("shot.png")
        c.savedUri = Uri.fromFile(File(shot))
        c.findViewById<View>(R.id.tv_take_camera_use).performClick()
        // Delivers the camera's result to the picker the way the system would.
        shadowOf(a).receiveResult(cam, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        // The shot is published to the album exactly once.
        assertEquals(1, album.rows.count { it.getAsString(DATA) == shot })
        // Two entries before the shot (take cell and one photo) grow to three after the reload.
        TestSupport.idleUntil { a.adapter!!.data.size == 3 }
        // The new shot is listed first among the photos, right after the take cell.
        assertEquals(shot, a.adapter!!.data[1].url)
        assertTrue(album.cursors.all { it.isClosed })
        // This class has no tearDown, so the camera provider is released here.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync()
    }

    @Test
    fun refusedStorageShowsDialog() {
        val a = start(1, grant = false)
        val pm = shadowOf(a.packageManager)
        fun refuse(rationale: Boolean) {
            pm.setShouldShowRequestPermissionRationale(R_P, rationale)
            val req = shadowOf(a).lastRequestedPermission
            // -1 is PackageManager.PERMISSION_DENIED, once for each of the two requested
            // permissions.
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(-1, -1))
            val d = ShadowDialog.getLatestDialog()
            assertTrue(d.isShowing)
            d.findViewById<View>(R.id.tv_confirm).performClick()
        }
        val first = shadowOf(a).lastRequestedPermission
        refuse(true)
        assertNotSame(first, shadowOf(a).lastRequestedPermission)
        refuse(false)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun cropSavesSquareOrNine() {
        val p = png("c.png")
        // A 90x60 source gives one 60-pixel square for type 1 and nine 20-pixel tiles for type 9,
        // each a third of 60.
        for ((type, n, side) in listOf(Triple(1, 1, 60), Triple(9, 9, 20))) {
            album.rows.clear()
            val i = Intent(app, CropActivity::class.java).putExtra("imageUri", p).putExtra("crop_type", type)
            val a = Robolectric.buildActivity(CropActivity::class.java, i).setup().get()
            a.findViewById<View>(R.id.tv_action).performClick()
            // Counts distinct saved paths, so writing the same file twice is counted once.
            val saved = album.rows.map { it.getAsString(DATA) }.distinct()
            assertEquals(n, saved.size)
            saved.forEach { BitmapFactory.decodeFile(it).run { assertEquals(listOf(side, side), listOf(width, height)) } }
            assertEquals(app.getString(R.string.saved_to_album), ShadowToast.getTextOfLatestToast())
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun previewShowsPhoto() {
        val i = Intent(app, ImagePreviewActivity::class.java).putExtra("imageUri", png("v.png")).putExtra("type", 1)
        val a = Robolectric.buildActivity(ImagePreviewActivity::class.java, i).setup().get()
        val iv = a.findViewById<ImageView>(R.id.iv_image)
        // The image loads after setup, so the test waits until a drawable is set.
        TestSupport.idleUntil { iv.drawable != null }
        assertNotNull(iv.drawable)
        a.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(a.isFinishing)
    }
}
