/*
 * Lets the user pick one image from device storage in a four-column grid, or open the camera, and
 * then passes the chosen path to a crop, edit or preview screen chosen by the "type" extra. initV
 * reads the intent extras, builds the grid and adapter, and asks for storage permissions. When
 * they are granted, loadImages queries MediaStore and refills imageList, which the adapter shares.
 * Tapping an image keeps a single selection in step across checkedStates, selectedPaths and the
 * adapter, and the confirm button hands selectedPaths[0] to startTargetActivity. A camera result
 * registers the new file, clears the selection and reloads the grid one second later.
 */
package com.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import app.dialog.core.core.PermissionDialog
import com.gallery.ui.adapter.PhotoAdapter
import com.fenlalin.mvhdsjss.ieusgssjs.bsaeaffggg.ImageEditActivity
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity3
import com.mxncbdtehs.tersgdhghdh.pleushdjkds.GalleryPresenter
import com.rewtyshs.nvbdgdgs.tersfxhss.ImageBean
import app.util.core.core.ClickBinder
import com.tools.util.helper.HomeLayoutHelper
import com.tools.util.helper.PermissionUtils
import com.tools.util.helper.ToastUtils
import com.xd.camera.happypatty.R
import crop.CropActivity
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import app.permission.core.core.PermissionRequester

class PhotoPickerActivity : BaseActivity3<GalleryPresenter>()  {
    override fun setLayoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * Code used to launch the camera; onActivityResult ignores any result that carries a different
     * code.
     */
    val requestCode = 1

    /**
     * Screen mode from the "type" extra, 1 by default. Mode 1 adds a camera tile, 11 to 16 route
     * to crop or edit screens, and any other value goes to preview.
     */
    var type = 1

    /**
     * The same list instance is passed to PhotoAdapter, so loadImages changes the grid by clearing
     * and refilling this list and then notifying the adapter.
     */
    private val imageList: MutableList<ImageBean> = mutableListOf()

    var adapter: PhotoAdapter? = null

    /**
     * Both permissions are requested together, and images load only when the request reports them
     * granted.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun onInitFinished() {
    }

    override fun createPresenter(): GalleryPresenter {
        return getViewModel()
    }

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_sure),object :
            ClickBinder.ClickListener {
            override fun onEventClick() {
                startTargetActivity()
            }

        })


    }

    override fun initV(savedInstanceState: Bundle?) {
        //状态栏高度
        HomeLayoutHelper.setStatusBarHeight(
            this,
            findViewById<LinearLayout>(R.id.rl)
        )

        HomeLayoutHelper.initStatusBar(this)
        // type must be read before the adapter is built, because PhotoAdapter receives it in its
        // constructor.
        type = intent.getIntExtra("type", 1)
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = PhotoAdapter(this, imageList, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // This runs after the adapter is attached because a grant calls loadImages, which notifies
        // the adapter.
        requestPermissions()

        // item view type 2 spans three columns, everything else one
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // In the four-column grid, a span of 3 leaves one free column in that row.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })
        // 监听点击事件(如果要判断点击的哪个，可以用传过来的view.Id去判断)
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ImageBean
            when (view.id) {
                R.id.ll_take -> {
                    // When the screen was opened from the camera, the string "111" is posted on
                    // EventBus before the camera opens again.
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                    val intent = Intent(this@PhotoPickerActivity, CameraActivity::class.java)
                    intent.putExtra("isTake", false)

                    // The captured image comes back in onActivityResult under requestCode.
                    startActivityForResult(intent, requestCode)
                }

                R.id.img -> {
                    // Tapping the image that is already selected deselects it, and only that row
                    // is redrawn.
                    if (checkedStates.containsKey(position)) {
                        checkedStates.clear()
                        this@PhotoPickerActivity.adapter!!.clearSelection()
                        selectedPaths.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        // Tapping a different image first clears the old choice, so at most one
                        // image is selected. The whole data set is refreshed so the row that was
                        // checked before also redraws.
                        checkedStates.clear()
                        this@PhotoPickerActivity.adapter!!.clearSelection()
                        selectedPaths.clear()

                        checkedStates[position] = true

                        selectedPaths.add(bean.url)
                        this@PhotoPickerActivity.adapter!!.setSelected(position, true)
                        adapter.notifyDataSetChanged()

                    }
                    if (checkedStates.size == 0) {
                        setLoadingVisible(false)
                    } else {
                        setLoadingVisible(true)
                    }


                }

                else -> {
                }
            }
        }

    }

    private fun setLoadingVisible(visible: Boolean) {
    }

    /**
     * Keyed by adapter position, it holds at most one entry. The click handler uses its size to
     * tell whether anything is selected.
     */
    var checkedStates: MutableMap<Int, Boolean> = mutableMapOf()
    val imagePaths: MutableList<String> = mutableListOf()
    /**
     * Holds at most one path, and startTargetActivity reads only index 0.
     */
    val selectedPaths: MutableList<String> = mutableListOf()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            // The camera returns the file path as the "imageUri" string extra. A null extra skips
            // every step below, the selection reset included.
            val imageUrl = data.getStringExtra("imageUri")
            if (imageUrl != null) {
                // OPPO and Xiaomi on Android 10+ skip the MediaStore insert
                if (!(Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    && !(Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ) {
                    // The path is stored in the DATA column with MIME type image/png. The !!
                    // throws a NullPointerException if the insert returns null.
                    val values = ContentValues()
                    values.put(MediaStore.Images.ImageColumns.DATA, imageUrl)
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                    this.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )!!
                }
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$imageUrl")
                    )
                )
                // The reload goes through requestPermissions, so a grant calls loadImages again.
                // The Handler posts it one second later on the main thread's looper.
                Handler().postDelayed(Runnable {
                    requestPermissions()
                }, 1000)
                // The selection is reset because the reload rebuilds imageList, and the stored
                // positions may then point at other images.
                adapter!!.clearSelection()
                checkedStates.clear()
                imagePaths.clear()
                selectedPaths.clear()
            }
        }
    }

    /**
     * Set from the "isCameraToGallery" extra. When it is true, "111" is posted on EventBus when
     * the camera opens and when the preview screen opens.
     */
    private var isCameraToGallery = false

    fun setCameraToGallery(cameraToGallery: Boolean) {
        isCameraToGallery = cameraToGallery
    }

    private var dialog: PermissionDialog? = null

    /**
     * One dialog is created and reused, but its confirm listener is replaced on each call. With
     * type 1, confirming asks for permissions again; with any other value it opens the app's
     * permission settings.
     */
    private fun showChooseDialog(type: Int) {

        if (dialog == null) {
            dialog = PermissionDialog(this, 2)
        }

        dialog!!.setConfirmListener(object : PermissionDialog.ConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    requestPermissions()
                } else {
                    PermissionUtils.openPermissionSettings(this@PhotoPickerActivity)
                }
            }
        })

        dialog!!.show()
    }

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        val permissionRequester = PermissionRequester(this)

        // A grant loads the images. A denial that still allows a rationale shows the retry dialog,
        // and a denial without one shows the settings dialog.
        permissionRequester.request(*permissions).subscribe { permission ->
            if (permission.granted) {
                //已授权
                loadImages(this)
            } else if (permission.shouldShowRationale) {
                //无权限
                showChooseDialog(1)
            } else {
                //不再提示
                showChooseDialog(2)
            }
        }
    }


    /**
     * Needs one selected path. Each type maps to a target and a mode extra; for example, type 12
     * opens CropActivity with crop_type 9 and type 15 opens ImageEditActivity with edit_type 3.
     * Every branch finishes this activity.
     */
    private fun startTargetActivity() {
        if (selectedPaths.size > 0) {
            when (type) {
                11->{
                    val intent = Intent(this, CropActivity::class.java)
                    intent.putExtra("crop_type",1)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                12->{
                    val intent = Intent(this, CropActivity::class.java)
                    intent.putExtra("crop_type",9)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                13->{
                    val intent = Intent(this, ImageEditActivity::class.java)
                    intent.putExtra("edit_type",1)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                14->{
                    val intent = Intent(this, ImageEditActivity::class.java)
                    intent.putExtra("edit_type",2)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                15->{
                    val intent = Intent(this, ImageEditActivity::class.java)
                    intent.putExtra("edit_type",3)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                16->{
                    val intent = Intent(this, ImageEditActivity::class.java)
                    intent.putExtra("edit_type",4)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                }
                else -> {
                    val intent = Intent(this, ImagePreviewActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    // Only the preview branch posts "111", and it does so after finish() has been
                    // called.
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                }
            }

        } else ToastUtils.show("未选择照片")


    }

    /**
     * Queries every MediaStore image row with no filter or sort order. It keeps paths whose
     * extension is jpg, png, jpeg or bmp in any case and whose file exists. For example,
     * "/a/b.JPG" gives "jpg" and is kept. It returns the kept paths in cursor order, or null when
     * the cursor is null or empty.
     */
    private fun loadImages(context: Context): List<String>? {
        imageList.clear()
        // Only mode 1 puts the camera tile (an ImageBean built from 4) at position 0, ahead of the
        // photos.
        if (type == 1)
            imageList.add(ImageBean(4))
        val includedPaths: MutableList<String> =
            mutableListOf()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        // A null or empty cursor returns null without notifying the adapter, even though imageList
        // was already cleared.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // A path with no dot gives lastIndexOf -1, so the whole path becomes the
                // "extension". It fails the check unless the path is exactly one of the four
                // extensions.
                val format: String = path
                    .substring(path.lastIndexOf(".") + 1, path.length)
                    .lowercase()
                if ((format == "jpg" || format == "png" || format == "jpeg" || format == "bmp")) {
                    if (File(path).exists()) includedPaths.add(path)
                }
            }
            cursor.close()

            //倒序排列
            val reversedPaths = includedPaths.reversed()
            for (path in reversedPaths) {
                imageList.add(ImageBean(path,1))
            }
            adapter?.notifyDataSetChanged()
            return includedPaths
        }
        cursor?.close()
        return null
    }
}
