/*
 * Lets the user pick two to six gallery photos and passes their paths to PuzzleActivity. Once the
 * storage permissions are granted, paths are read from the MediaStore images table, and the read
 * runs again on every restart. pictures backs the three-column grid, while selectedPaths keeps the
 * picks in order and feeds the horizontal strip. Each check toggle or strip delete updates both
 * lists and the count label. A RESULT_OK reply from PuzzleActivity closes this screen too.
 */
package com.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adapter.base.core.PictureAdapter
import com.adapter.base.core.SelectedAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import app.dialog.core.core.PermissionDialog
import app.permission.core.core.PermissionRequester
import app.permission.core.core.PermissionResult
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.rewtyshs.nvbdgdgs.tersfxhss.ImageBean
import app.util.core.core.ClickBinder
import com.utils.base.core.HomeLayoutHelper
import com.utils.base.core.SettingsUtils
import com.utils.base.core.ToastUtils
import com.xd.camera.happypatty.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

class ChoosePictureActivity : BaseActivity() {
    /**
     * Replaced in initV by the "type" extra, which defaults to 1, and handed to PictureAdapter in
     * initD.
     */
    private var mediaType = 0x1
    /**
     * Tags the PuzzleActivity launch so onActivityResult can tell its reply apart from others.
     */
    val requestCode = 2

    private val pictures: MutableList<ImageBean> = ArrayList()
    /**
     * Checked paths in the order they were picked; this order is what the strip shows and what the
     * puzzle receives.
     */
    val selectedPaths = ArrayList<String>()

    /**
     * Both storage permissions are asked for as one batch, on create and again on every restart.
     */
    private val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private var permissionDialog: PermissionDialog? = null

    var pictureAdapter: PictureAdapter? = null
    val selectedAdapter = SelectedAdapter()

    override fun setLayoutId() = R.layout.activity_choose_picture

    override fun initV(savedInstanceState: Bundle?) {
        HomeLayoutHelper.bindLayout(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        HomeLayoutHelper.bindRoot(this)

        mediaType = intent.getIntExtra("type", 1)
        setCameraToGalleryFlag(intent.getBooleanExtra("isCameraToGallery", false))


        // Three columns, matching getSpanSize, where view type 2 fills a whole row.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = GridLayoutManager(this, 3).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // With no item animator, notifyItemChanged redraws a toggled cell without a change
        // animation.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = selectedAdapter

        requestPermissionsAndLoad()

        ClickBinder.bind(findViewById<ImageView>(R.id.choose_picture_close), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                finish()
            }
        })
        ClickBinder.bind(findViewById<TextView>(R.id.choose_picture_start_puzzle), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                // Only two to six picks go on; any other count shows a toast and nothing is
                // launched.
                if (selectedPaths.size < 2) {
                    ToastUtils.showToast("请选择至少2张图片")
                    return
                }
                if (selectedPaths.size > 6) {
                    ToastUtils.showToast("图片不能超过6张")
                    return
                }
                showProgressDialog(R.string.media_deal)
                // Keeps the progress dialog up for 1200 ms, then starts PuzzleActivity under
                // requestCode with the paths in pick order.
                GlobalScope.launch {
                    delay(1200)
                    dismissProgressDialog()
                    val intent = Intent(this@ChoosePictureActivity, PuzzleActivity::class.java).apply {
                        val list: ArrayList<String> = selectedPaths
                        putStringArrayListExtra("imageUriList", list)
                    }
                    startActivityForResult(intent, requestCode)
                }
            }
        })
        selectedAdapter.setOnDeleteListener(object : SelectedAdapter.DeleteListener {
            override fun delete(position: Int) {
                // Read the path at position before removeAt below shifts the list. A path whose
                // photo left the grid on a reload has no item to uncheck.
                pictures.find { it.url == selectedPaths[position] }?.isChecked = false
                // The whole grid is refreshed because the index of the unchecked item is never
                // looked up.
                pictureAdapter!!.notifyDataSetChanged()
                selectedPaths.removeAt(position)
                selectedAdapter.setData(selectedPaths)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedPaths.size.toString()
            }
        })
    }

    override fun initD() {
        pictureAdapter =
            PictureAdapter(pictures, mediaType)
        // Span sizes come from the companion getSpanSize.
        pictureAdapter!!.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            getSpanSize(gridLayoutManager, viewType, position)
        }
        // Each click first decodes the full file; a file that will not decode, or one taller than
        // 3000 pixels (for example 4000), is refused with a toast before the clicked view is even
        // checked.
        pictureAdapter!!.setOnItemClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            val obj = baseQuickAdapter.data[i] as ImageBean
            val imgUrl = obj.url
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imgUrl)
            if (bitmap == null) {
                ToastUtils.showToast("该图片显示错误，请选择其他图片")
                return@setOnItemClickListener
            }
            if (bitmap.height > 3000) {
                ToastUtils.showToast("该图片过大，请选择其他图片")
                return@setOnItemClickListener
            }
            // Only clicks on the check view change the selection; any other click does nothing
            // more once the size checks pass.
            if (view.id == R.id.choose_picture_check) {
                obj.isChecked = !obj.isChecked
                if (obj.isChecked) {
                    // Appending keeps the pick order; remove drops the first matching path.
                    selectedPaths.add(obj.url)
                } else {
                    selectedPaths.remove(obj.url)
                }
                pictureAdapter!!.notifyItemChanged(i)
                selectedAdapter.setData(selectedPaths)
                // Scrolls the strip to the newest pick; an empty list is skipped so the position
                // is never -1.
                if (selectedPaths.size > 0)
                    findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(selectedPaths.size - 1)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedPaths.size.toString()
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = pictureAdapter
    }

    fun setCameraToGalleryFlag(boolean: Boolean) {

    }

    /**
     * A RESULT_OK from the puzzle screen closes this picker as well; any other result leaves it
     * open for a new pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Asks again on return, so a permission granted in app settings or a newly added photo
        // shows up.
        requestPermissionsAndLoad()
    }

    @SuppressLint("Recycle")
    fun loadImages(context: Context): List<String>? {
        // Each load rebuilds pictures from scratch; an ImageBean starts checked only if its path
        // is still selected.
        pictures.clear()
        // Keeps every accepted path, duplicates included; this is the list returned, while
        // pictures gets one entry per distinct path.
        val list: ArrayList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor =
            contentResolver.query(uri, null, null, null, null) ?: return null
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot in lowercase: "/d/IMG_1.JPG" gives "jpg",
                // while a path with no dot yields the whole path, which matches none of the cases.
                when (path.substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase(Locale.getDefault())) {
                    "png", "jpeg", "bmp", "jpg" -> {
                        val file = File(path)
                        // Rows whose file is no longer on disk are skipped.
                        if (file.exists()) {
                            list.add(path)
                        }
                    }

                    else -> {}
                }
            }
            cursor.close()
            // distinct keeps the first occurrence of each path in cursor order.
            val distinctList = list.distinct()
            distinctList.forEach {
                val imageBean = ImageBean(it, 1).apply { isChecked = it in selectedPaths }
                pictures.add(imageBean)
            }
            return list
        }
        cursor.close()
        // A query with no rows also returns null, after clearing pictures.
        return null
    }

    @SuppressLint("CheckResult")
    private fun requestPermissionsAndLoad() {
        // Each call makes a new requester and sends its result to handlePermissionResult.
        val permissionRequester = PermissionRequester(this)
        permissionRequester.request(*PERMISSIONS).subscribe { permissionResult ->
            handlePermissionResult(this, permissionResult)
        }
    }

    fun showPermissionDialog(i: Int) {
        // One dialog is reused, but its confirm listener is set again on each call so that it
        // follows the latest i.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, 2)
        }
        permissionDialog!!.setConfirmListener {
            // An i of 1 retries the request; any other value opens this app's settings page.
            if (i == 1) {
                requestPermissionsAndLoad()
            } else {
                SettingsUtils.openAppSettings(this)
            }
        }
        permissionDialog!!.show()
    }

    companion object {

        // View type 2 spans all three columns, every other type one column
        fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            // Only viewType decides the span; gridLayoutManager and position are not read.
            return when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }

        fun handlePermissionResult(
            activity: ChoosePictureActivity,
            permissionResult: PermissionResult
        ) {
            // On grant, loads on the calling thread and then hands pictures to the adapter.
            if (permissionResult.granted) {
                // Permission granted
                activity.loadImages(activity)
                // The ?. skips the refresh while pictureAdapter is still null; the loaded pictures
                // stay in place for initD to wrap.
                activity.pictureAdapter?.setList(activity.pictures)
            } else if (permissionResult.shouldShowRationale) {
                // Permission denied but can ask again
                activity.showPermissionDialog(1)
            } else {
                // Permission denied and cannot ask again
                activity.showPermissionDialog(2)
            }
        }
    }
}
