/*
 * Shows a full-screen CameraX preview, takes one photo into an app-named folder, sometimes flips
 * or rotates it, and returns its path as the activity result. initV wires the gallery thumbnail,
 * flash toggle, lens switch and shutter, and posts startCamera until the preview view has a
 * display. startCamera rebinds the preview, capture and analysis use cases each time it runs, so
 * switching lenses just calls it again. The shutter first asks for storage permissions;
 * takePicture writes the file on cameraExecutor, and its callback moves to the UI thread, shows
 * the image and calls saveAndFinish, which sets the result and closes the screen. imageCapture,
 * lensFacing and flashMode are shared by these steps, and imageCapture is null until the provider
 * future completes.
 */
package com.fenlalin.mvhdsjss.ieusgssjs.nxbdgdhgsjs.hdtesgshda

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.app.common.utils.BitmapUtils
import app.util.core.core.ClickBinder as ClickUtils
import com.app.common.utils.ConfigUtils
import com.app.common.utils.FileUtils
import com.app.common.utils.PermissionPageUtils
import com.app.common.utils.RoundCornersTransform
import com.app.common.utils.SpUtils
import com.bumptech.glide.Glide
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.widget.common.dialog.ConfirmDialog
import com.xd.camera.happypatty.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComicCameraActivity : BaseActivity() {
    /**
     * Single worker thread created in initV before startCamera is posted. Both the analyzer frames
     * and the capture callbacks run on it. onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Read from the "isTake" extra. It only decides whether saveAndFinish adds the photo to
     * MediaStore and broadcasts a media scan; the result is set in both modes.
     */
    private var isTakeMode = false
    private var cameraProvider: ProcessCameraProvider? = null

    private var preview: Preview? = null
    var savedImageUri: Uri? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Starts on the front lens and is toggled by switchCamera. takePicture and saveAndFinish
     * compare it by equality with the two default selectors, so it must only ever hold one of
     * them.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Id of the display the preview is attached to. It is set inside the posted block in initV and
     * matched against in displayListener.
     */
    private var displayId: Int = -1

    //是否閃光燈開啟
    var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        findViewById<ImageView>(R.id.iv_light).setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_sheshi_lightning_on else R.mipmap.ic_sheshi_lightning_off)
    }

    /**
     * Created on first use, which is the listener registration in initV. onDestroy reuses the same
     * instance to unregister.
     */
    val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }


    /**
     * Holds deduplicated image paths from MediaStore, filled by loadGalleryImages. Only the first
     * entry is used, as the gallery thumbnail.
     */
    private val galleryImagePaths = mutableListOf<String>()

    //保存的相片路徑
    val saveDir: String by lazy {
        "${FileUtils.getStorageDir().path}/${resources.getString(R.string.app_name)}"
    }

    /**
     * Registered in initV with a null handler, so its callbacks run on the looper of the thread
     * that registered it, the main thread here. It is unregistered in onDestroy.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        // Only the display the preview sits on matters. displayId stays -1 until the posted block
        // runs, so earlier callbacks match nothing. Only the ImageCapture use case gets the new
        // rotation, so saved photos follow the device orientation.
        override fun onDisplayChanged(displayId: Int) {
            // The callback can fire when the view cannot be found; then it does nothing.
            val view = findViewById<FrameLayout>(R.id.previewView) ?: return
            if (displayId == this@ComicCameraActivity.displayId) {
                Log.d(
                    "ComicCameraActivity",
                    "Rotation changed: ${view.display.rotation}"
                )
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        }
    }

    /**
     * Created on the first denial and reused afterwards. Each showConfirmDialog call replaces its
     * click listener.
     */
    private var confirmDialog: ConfirmDialog? = null
    override fun setLayoutId() = R.layout.activity_comic_camera

    /**
     * Order matters here: the executor and the display listener are set up before the camera start
     * is posted. The thumbnail code further down reads galleryImagePaths, which was filled
     * synchronously just above it.
     */
    override fun initV(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // The gallery is scanned only if read permission is already granted. Otherwise the list
        // stays empty and no thumbnail is loaded.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) loadGalleryImages(this@ComicCameraActivity)

        isTakeMode = intent.getBooleanExtra("isTake", false)
        // The stored launch counter goes up once per launch and stops at 10. For example, after
        // ten launches it stays at 10.
        val count = SpUtils.getInstance()
            .get("comera_dialog_count", 0) as Int
        if (count < 10)
            SpUtils.getInstance()
                .put("comera_dialog_count", count + 1)
        // Must exist before startCamera runs, because the analyzer and takePicture both hand work
        // to this executor.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        // A view has no display until it is attached, so both the display id and the camera start
        // wait for this posted block.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }

        // Loads the first gallery path into the thumbnail with rounded corners of 10 dp. It is
        // skipped when the scan found nothing or did not run.
        if (galleryImagePaths.size > 0) {
            val url = galleryImagePaths[0]
            val roundedCorners =
                RoundCornersTransform(
                    this,
                    dpToPx(this, 10)
                )
            roundedCorners.setCorners(false, false, false, false);
            Glide.with(this).load(url)
                .transform(roundedCorners).into(findViewById<ImageView>(R.id.iv_gallery))
        }
        // 閃光燈
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            // Each assignment runs the observable setter, which swaps the icon. The next line
            // pushes the new mode to the live use case, and startCamera also reads flashMode, so a
            // rebind keeps it.
            if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_ON
            } else {
                flashMode = ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.setFlashMode(flashMode)
        }
        // 關閉
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // The switch button only toggles the lens. The full rebind happens inside switchCamera.
        ClickUtils.setOnEventClick(
            findViewById<ImageView>(R.id.tv_switch_camera),
            object :
                ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    this@ComicCameraActivity.switchCamera()
                }
            })
        ClickUtils.setOnEventClick(
            findViewById<ImageView>(R.id.iv_take_picture),
            object :
                ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    // The shutter does not capture directly; capture runs only after the
                    // permission request succeeds.
                    this@ComicCameraActivity.requestCameraPermissions()
                }
            })

    }

    override fun initD() {
    }

    /**
     * Undoes initV's setup: stops the executor, removes the display listener and ends the EventBus
     * registration, which must stay paired with the register call in initV.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every String posted on the default bus arrives here on the main thread. Only "111" closes
     * the screen, and the isFinishing check stops a second finish call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if ("111" == fromMsg) {
            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Flips between the two default selectors. startCamera then unbinds everything and binds the
     * new lens.
     */
    fun switchCamera() {
        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so the view lookups and use-case setup inside it
        // happen on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener({
            // If getting the provider fails, a toast is shown and the block returns early. In that
            // case cameraProvider keeps its old value and nothing is rebound.
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this@ComicCameraActivity, "Error starting camera", Toast.LENGTH_SHORT)
                    .show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this@ComicCameraActivity, "Error starting camera", Toast.LENGTH_SHORT)
                    .show()

                return@addListener
            }


            // Get screen metrics used to setup camera for full screen resolution
            val metrics = DisplayMetrics().also {
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it)
            }


            calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)


            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation


            // The local non-null copy lets the rest of the block call the provider directly. It
            // throws only if the field is null even after a successful get.
            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")
            // Preview
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()



            // ImageCapture
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // ImageAnalysis
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
            // The analyzer can then be assigned to the instance
            imageAnalyzer.setAnalyzer(
                cameraExecutor
            ) { image ->
                image.close()
            }


            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            // unbindAll just above runs first, so a lens switch replaces the bound use cases
            // instead of adding to them. The analyzer closes each frame at once so new frames keep
            // arriving.
            try {
                // A variable number of use-cases can be passed here -
                // camera provides access to CameraControl & CameraInfo
                cameraProvider.bindToLifecycle(
                    this,
                    lensFacing,
                    preview,
                    imageCapture,
                    imageAnalyzer
                )

                // The surface provider is attached after binding, so the preview shows frames from
                // the newly bound camera.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)


            } catch (exc: Exception) {
                // A binding failure is only logged. The screen stays up, and imageCapture still
                // holds the instance just built.
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)

            }
        }, ContextCompat.getMainExecutor(this))

    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermissions() { // 检查是否已获得所有必需的权限
        // Asks for the storage permissions in requiredPermissions. The result has three outcomes:
        // all granted, denied but a rationale can be shown, and denied with no rationale, which
        // the code treats as permanent.
        app.permission.core.core.PermissionRequester(this)
            .request(
                *requiredPermissions
            )
            .subscribe { result ->
                when {
                    result.granted -> { //全部权限通过
                        takePicture() // 执行你的方法
                    }

                    result.shouldShowRationale -> {
                        // Denied
                        showConfirmDialog(1)
                    }

                    else -> { // Denied permanently
                        showConfirmDialog(2)
                    }
                }
            }
    }

    /**
     * Called only after the permission request succeeds, on whatever thread the subscription calls
     * back on.
     */
    private fun takePicture() {
        // imageCapture is set only after the camera provider future completes, so a tap before
        // that throws.
        val imageCapture =
            this.imageCapture ?: throw IllegalStateException("Camera initialization failed.")


        // The horizontal-flip flag is saved with the capture. Its value depends on the lens and
        // the "camera_mirror" setting.
        val metadata = ImageCapture.Metadata()

        if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            // The flag is the inverse of the setting. With the defaults, a back-camera shot is not
            // flipped (setting true) and a front-camera shot is flipped (setting false).
            metadata.isReversedHorizontal = !ConfigUtils.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !ConfigUtils.getInstance().getBoolean("camera_mirror", false)
        }

        if (!File(saveDir).exists()) {
            File(saveDir).mkdirs()
        }

        // The file name is the current time in milliseconds with a .png suffix, so two captures in
        // the same millisecond would share a name.
        val file = File(saveDir, "${System.currentTimeMillis()}.png");


        //创建包含文件+元数据的输出选项对象
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        //保存相片
        imageCapture.takePicture(outputOptions, cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {

                // Runs on cameraExecutor, not the UI thread, which is why the view changes below
                // go through runOnUiThread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // When the results carry no Uri, the code falls back to a file Uri built from
                    // the target file.
                    if (outputFileResults.savedUri == null) {
                        savedImageUri = Uri.fromFile(file)
                    } else {
                        savedImageUri = outputFileResults.savedUri
                    }

                    // Hides the preview and the controls and shows the captured image before
                    // saving, so saveAndFinish runs on the UI thread too.
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility =
                            View.GONE
                        Glide.with(this@ComicCameraActivity).load(savedImageUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        saveAndFinish(savedImageUri)
                    }
                }

                // A failed capture is only logged. The preview stays and the user can tap the
                // shutter again.
                override fun onError(exception: ImageCaptureException) {
                    Log.e(
                        "ComicCameraActivity", "Photo capture failed: ${exception.message}"
                    )
                    exception.printStackTrace()
                }
            })
    }

    /**
     * Compares the long side over the short side with 4:3 and 16:9. For 1080×2340 the ratio is
     * 2.167: its distance to 4:3 is 0.833 and to 16:9 is 0.389, so the result is 16:9. For
     * 1536×2048 the ratio is 1.333, which gives 4:3.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(
            width,
            height
        ).toDouble()
        // On an equal distance the 4:3 branch wins, because the comparison is less than or equal.
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * 加载图库图片
     */
    fun loadGalleryImages(context: Context): List<String>? {
        // The list is cleared first, so an empty or missing cursor leaves it empty and the method
        // returns null.
        galleryImagePaths.clear()
        val imageFolderPath = mutableListOf<String>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor: Cursor? =
            contentResolver.query(imageUri, null, null, null, null)
        // A null or empty cursor is closed if present, and null is returned instead of the list.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        // Each row's DATA column gives the file path. If a path has no dot, lastIndexOf returns -1
        // and the whole path becomes the suffix, which fails the filter below.
        while (cursor.moveToNext()) {
            //通过cursor下标获取
            val columnIndex =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            //获取图片路径
            val path: String =
                cursor.getString(columnIndex)
            //如果这个文件存在,就说明有图片路径
            var suffix = path.substring(path.lastIndexOf(".") + 1, path.length)

            // A path is kept only if the text after its last dot is jpg, png, jpeg or bmp in any
            // case, and the file still exists on disk.
            if (suffix.lowercase() == "jpg" || suffix.lowercase() == "png" || suffix.lowercase() == "jpeg" || suffix.lowercase() == "bmp") {
                val temp = File(path)
                if (temp.exists()) {
                    imageFolderPath.add(path)
                }
            }
        }
        // The cursor is closed only after all rows are read. The loop never leaves early.
        cursor.close()
        //去重并添加到集合
        for (path in imageFolderPath.distinct()) {
            // distinct keeps the first copy of each path in cursor order. For example, [a, b, a]
            // becomes [a, b].
            galleryImagePaths.add(path)
        }


        // Returns the field itself, not a copy, so callers see later scans too.
        return galleryImagePaths
    }

    /**
     * Handle Permission Denied Message
     *
     * @param type 1 requests the permissions again, any other value opens the permission page
     */
    private fun showConfirmDialog(type: Int) {
        // The dialog is built once and kept for later denials.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog(this, 2)
        }
        // The listener is replaced on every call, so a confirm acts on the type from the most
        // recent denial.
        confirmDialog!!.setOnConfirmClickListener(object :
            ConfirmDialog.OnButtonClickListener {
            override fun onConfirmClick() {
                if (type == 1)
                    requestCameraPermissions()
                else {
                    PermissionPageUtils.open(this@ComicCameraActivity)
                }
            }

        })
        confirmDialog!!.show()

    }


    /**
     * Helper function used to convert a DP unit to an equivalent device specific value.
     * This is used to provide consistent UI component sizes across different devices.
     *
     * @param context: Context required to access display metrics.
     * */
    fun dpToPx(context: Context, num: Int): Float {

        // Multiplies by screen density and adds 0.5. For example, 10 dp at density 3.0 gives 30.5.
        return (num * context.resources.displayMetrics.density + 0.5f)
    }

    /**
     * 保存并跳转
     */
    private fun saveAndFinish(uri: Uri?) {
        // Stays null unless writing the edited bitmap throws. A non-null value makes the method
        // finish without setting a result.
        var saveError: Exception? = null
        // Turns the capture Uri into a file path. That path is used for decoding, rewriting, the
        // MediaStore entry and the returned extra.
        val path = FileUtils.getPathFromUri(this, uri)

        // Post-processing depends on the device. OPPO and VIVO on Android Q or later are left
        // untouched. XIAOMI on Q or later rotates and mirrors only back-camera shots. Everywhere
        // else, front-camera shots are mirrored and back-camera shots are untouched. Any rewrite
        // replaces the file at that path with PNG data; PNG is lossless, so the quality value 90
        // has no effect.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //获取图片
            val bitmap = BitmapFactory.decodeFile(path)
            // In this manufacturer branch, only back-lens shots are edited; front-lens shots are
            // left as written.
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                //如果是后置摄像头，需要旋转
                val degree = BitmapUtils.readPictureDegree(path)
                // The bitmap is rotated only when its stored orientation is non-zero. Otherwise
                // the decoded bitmap is mirrored as it is.
                val rotated = if (degree != 0) BitmapUtils.rotateBitmap(bitmap, degree) else bitmap
                //需要镜像处理
                val matrix = Matrix()
                // Scaling x by -1 flips the image left to right. createBitmap with filtering
                // applies the flip to a new bitmap.
                matrix.postScale(-1f, 1f)
                // 创建新的图片
                val mirrored = Bitmap.createBitmap(rotated, 0, 0, rotated.width, rotated.height, matrix, true)

                val uri2file = File(path)
                if (!uri2file.exists()) {
                    uri2file.mkdirs()
                }
                try {
                    val out = FileOutputStream(uri2file)
                    if (mirrored.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                    saveError = e;
                }
            }

        } else if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            //需要镜像处理
            var bitmap = BitmapFactory.decodeFile(path)
            // Front-lens shots on all other devices get the same left-right flip.
            val matrix = Matrix()
            matrix.postScale(-1f, 1f)
            // 创建新的图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // 存储
            val uri2file = File(path)
            if (!uri2file.exists()) {
                uri2file.mkdirs()
            }
            try {
                val out = FileOutputStream(uri2file)
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    out.flush()
                    out.close()
                }
            } catch (e: Exception) {
                saveError = e;
            }
        }
        // A failed rewrite leaves no usable photo, so the screen closes without a result.
        if (saveError != null) {
            // Ends the screen without setResult, so the caller gets the default canceled result.
            finish()
            return
        }

        // In take mode the path is also inserted into MediaStore, except on OPPO and XIAOMI with Q
        // or later, and a media scan is broadcast on every device. In both modes the result extra
        // "imageUri" carries the path string, not a Uri.
        if (isTakeMode) {
            // The first two manufacturer checks skip the MediaStore insert. The scan broadcast
            // after them runs in take mode whatever the device.
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else {

                if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                } else {
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, path)

                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    try {
                        // An insert failure is ignored. The result is still set and the screen
                        // still closes.
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    } catch (e: Exception) {
                    }

                }
            }

            // Builds a file URI from the resolved path for the scan request.
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )

            // The result is set the same way as in the else branch; take mode only adds the
            // gallery registration above.
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        }
        // Reached after both modes, so every save that does not fail ends the screen here.
        finish()

    }
}
