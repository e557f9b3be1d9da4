/*
 * Runs a CameraX capture screen: once the preview view is attached, it binds preview,
 * still-capture and a frame-draining analysis use case to the chosen lens. The shutter asks for
 * storage permissions before writing a PNG named by timestamp. A successful capture swaps the live
 * preview for the shot, and the user can then retake or accept. Accepting runs saveImage, which
 * may mirror the file in place, then either registers it and broadcasts a media scan or returns
 * the path as the activity result, and then finishes. cameraSelector, flashMode and imageCapture
 * are shared state that every rebind reads.
 */
package com.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.app.common.utils.RoundCornersTransform
import com.bumptech.glide.Glide
import com.comic.camera.ui.base.BaseActivity
import com.permission.request.core.PermissionRequester
import com.toolkit.util.common.BitmapUtils
import app.util.core.core.ClickBinder
import com.toolkit.util.common.PathUtils
import com.toolkit.util.common.SettingPrefs
import com.toolkit.util.common.SpUtils
import app.dialog.core.core.PermissionDialog
import com.xd.camera.happypatty.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraActivity : BaseActivity() {
    private var dialog: PermissionDialog? = null
    /**
     * Set by the capture callback on the camera thread before the review layout is shown. The
     * accept button passes it to saveImage, so it stays null until a capture succeeds.
     */
    var savedUri: Uri? = null
    /**
     * Read from the launching intent. True makes saveImage publish the file and possibly open
     * PreviewActivity; false returns the path through setResult.
     */
    private var isTake = false
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Starts on the front lens. switchCamera flips between the two defaults, and both saveImage
     * and takePicture branch on which one is current.
     */
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Single thread that runs capture callbacks and analysis frames. It is created in initV and
     * shut down in onDestroy, so work started from it must hop to the UI thread before touching
     * views.
     */
    private lateinit var cameraExecutor: ExecutorService
    private val permissions =
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    /**
     * Forwarded to GalleryActivity and PreviewActivity; saveImage opens PreviewActivity only when
     * it is not 1.
     */
    var type = 1
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Set once the preview view is attached. Until then, -1 matches no display, so the listener
     * ignores every change.
     */
    private var displayId: Int = -1
    /**
     * Resolved on first capture as the root directory path, a slash and the app name. takePicture
     * creates the directory if it is missing.
     */
    private val outputDirectory by lazy { PathUtils.getRootDir().path + "/" + resources.getString(R.string.app_name) }

    /**
     * Every assignment refreshes the flash icon through the delegate. Only startCamera or the
     * toggle handler pushes the value into the capture use case.
     */
    private var flashMode by FlashStateObserver(ImageCapture.FLASH_MODE_OFF, this)

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Keeps the capture rotation in step with the preview's own display without rebinding, so
        // saved photos follow the screen orientation. The preview use case keeps the rotation it
        // was built with.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@CameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Filled by queryImagePaths; the first entry becomes the gallery thumbnail.
     */
    private val imagePaths = mutableListOf<String>()

    /**
     * Wires up the screen. The gallery query runs before the thumbnail block below, so imagePaths
     * is already filled. It runs only when read permission is already granted; otherwise no
     * thumbnail appears.
     */
    override fun initV(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            queryImagePaths(this)
        }
        isTake = intent.getBooleanExtra("isTake", false)
        type = intent.getIntExtra("type", 1)
        // Counts launches in preferences and stops incrementing at 10, so the stored value never
        // goes past 10.
        val dialogCount = SpUtils.getInstance().getInt("comera_dialog_count", 0)
        if (dialogCount < 10) {
            SpUtils.getInstance().putInt("comera_dialog_count", dialogCount + 1)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning here, even the same value, fires the delegate's afterChange and shows the off
        // icon, which the initial delegated value never does.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting defers camera start until the preview view is attached, because startCamera
        // reads that view's display for its metrics and rotation.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        if (imagePaths.size > 0) {
            val url = imagePaths[0]
            // The radius goes through dp, so 10 at density 3 becomes 30.5 pixels; all four corner
            // flags are passed as false.
            val roundedCorners = RoundCornersTransform(this, dp(this, 10))
            roundedCorners.setCorners(false, false, false, false)
            Glide.with(this)
                .load(url).transform(roundedCorners)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }

        // Toggles only between off and on. If the camera is not bound yet, startCamera picks up
        // the new mode when it builds the capture use case.
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        ClickBinder.bind(findViewById<ImageView>(R.id.tv_switch_camera), object : ClickBinder.OnEventClickListener {
            override fun onEventClick() {
                switchCamera()
            }
        })
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_take_picture), object : ClickBinder.OnEventClickListener {
            override fun onEventClick() {
                requestPermissions()
            }
        })
        // Retake only restores the live preview layout. The camera stays bound, and the earlier
        // file is left on disk.
        ClickBinder.bind(findViewById<TextView>(R.id.tv_agein_take_camera), object : ClickBinder.OnEventClickListener {
            override fun onEventClick() {
                findViewById<PreviewView>(R.id.previewView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_take).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.VISIBLE
            }
        })
        // Accept processes the last captured image, and saveImage finishes the activity afterward.
        ClickBinder.bind(findViewById<TextView>(R.id.tv_take_camera_use), object : ClickBinder.OnEventClickListener {
            override fun onEventClick() {
                saveImage(savedUri)
            }
        })
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_gallery), object : ClickBinder.OnEventClickListener {
            override fun onEventClick() {
                startActivity(
                    Intent(this@CameraActivity, GalleryActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("isCameraToGallery", true)
                )
            }
        })
    }

    /**
     * Releases what initV set up: the capture thread, the display listener and the event bus
     * subscription.
     */
    override fun onDestroy() {
        super.onDestroy()

        cameraExecutor.shutdown()

        displayManager.unregisterDisplayListener(displayListener)

        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives string events on the main thread. Only the exact string 111 closes the screen, and
     * an activity that is already finishing is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> if (!isFinishing) finish()
            else -> {
            }
        }
    }

    /**
     * Flips the lens and rebinds everything. startCamera unbinds all use cases first, so fresh
     * ones can be bound to the other lens.
     */
    fun switchCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * Resolves a file path for the URI and may rewrite that file in place before publishing it. On
     * Android Q and later, two of the three listed manufacturer strings skip mirroring, and the
     * third mirrors only back-lens shots after applying EXIF rotation. In every other case,
     * mirroring applies only to front-lens shots. The activity always finishes at the end.
     */
    fun saveImage(saveUri: Uri?) {
        val path = PathUtils.getRealPath(this, saveUri)
        // Mirror the saved photo horizontally, depending on the vendor and the lens in use
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val bmp = BitmapFactory.decodeFile(path)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // Read the EXIF data for orientation
                val orientation = BitmapUtils.getExifOrientation(path)
                // An orientation of 0 keeps the decoded bitmap; any other value is rotated by
                // BitmapUtils before the flip.
                val rotatedBmp = if (orientation == 0) bmp else BitmapUtils.rotate(bmp, orientation)
                val matrix = Matrix()
                // Scaling x by -1 and y by 1 mirrors left to right, and createBitmap with
                // filtering applies this to a full-size copy.
                matrix.postScale(-1F, 1F)
                val bitmap = Bitmap.createBitmap(rotatedBmp, 0, 0, rotatedBmp.width, rotatedBmp.height, matrix, true)
                if (!File(path).exists()) {
                    // 创建文件夹
                    File(path).mkdirs()
                }
                // 保存生成图片
                val saveFile = File(path)
                // Overwrites the original path as PNG, a format that ignores the quality value of
                // 90. Any exception is caught and dropped, so publishing still goes ahead.
                try {
                    //获取输出流
                    val outStream = FileOutputStream(saveFile)
                    //压缩写入
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)) {
                        //输出
                        outStream.flush()
                        outStream.close()
                    }
                } catch (e: Exception) {
                }

            }
        } else if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {

            // Front-lens shots in all other cases get the same horizontal flip, without EXIF
            // rotation.
            val bmp = BitmapFactory.decodeFile(path)
            val matrix = Matrix()
            matrix.postScale(-1F, 1F)
            val bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
            if (!File(path).exists()) {
                // 创建文件夹
                File(path).mkdirs()
            }
            // 保存生成图片
            val saveFile = File(path)
            try {
                //获取输出流
                val outStream = FileOutputStream(saveFile)
                //压缩写入
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)) {
                    //输出
                    outStream.flush()
                    outStream.close()
                }
            } catch (e: Exception) {
            }
        }
        // Except for two manufacturer checks on Q and later, a media store row is inserted that
        // points at the path with a PNG MIME type, and insert failures are ignored. A scan
        // broadcast for the file URI is then sent in every case.
        if (isTake) {
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                try {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                }
            }
            this.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
            // Only non-1 types continue to PreviewActivity, which receives the file path rather
            // than a content URI.
            if (type != 1) {
                startActivity(
                    Intent(this, PreviewActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("imageUri", path)
                )
            }
        } else {
            // When the screen was opened for a result, the resolved path goes back under imageUri
            // with RESULT_OK.
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", path))
        }
        finish()
    }

    /**
     * Multiplies by screen density and adds 0.5 without rounding, so 10 at density 2.75 returns
     * 28.0.
     */
    fun dp(context: Context, px: Int): Float {
        val scale: Float = context.resources.displayMetrics.density
        return px * scale + 0.5f
    }

    /**
     * Captures straight to a new file in outputDirectory. Throws IllegalStateException if
     * startCamera has not yet built the capture use case.
     */
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        // Setup image capture metadata
        val metadata =
            ImageCapture.Metadata().apply {
                // The mirror preference is inverted into the reversal flag. Its default is true
                // for the back lens, giving no reversal, and false for the front lens, giving a
                // reversed image.
                if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    isReversedHorizontal = !SettingPrefs.getInstance().getBoolean("camera_mirror", true)
                } else {
                    isReversedHorizontal = !SettingPrefs.getInstance().getBoolean("camera_mirror", false)
                }
            }
        // Create output file to hold the image
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs()
        }
        // Named by System.currentTimeMillis with a .png extension.
        val photoFile = File(outputDirectory, System.currentTimeMillis().toString() + ".png")

        // Setup image capture listener which is triggered after photo has been taken
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata).build()
        // Callbacks arrive on cameraExecutor, not on the UI thread.
        imageCapture.takePicture(
            outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                // A failure is only logged, and the live preview layout stays, so the user can
                // press the shutter again.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // File-based output may report no saved URI, in which case the file URI of
                    // photoFile is used instead.
                    savedUri =
                        if (output.savedUri == null) {
                            Uri.fromFile(photoFile)
                        } else {
                            output.savedUri
                        }
                    // View changes have to run on the UI thread. This block swaps to the review
                    // layout and loads the shot into it.
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_take).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                        Glide.with(this@CameraActivity).load(savedUri).into(findViewById<ImageView>(R.id.iv_take_image_show))
                    }
                }
            }
        )

    }

    /**
     * Reuses one dialog instance and replaces its confirm listener on every call, so the latest
     * mode decides what confirm does.
     */
    private fun showPermissionDialog(mode: Int) {
        if (dialog == null) {
            dialog = PermissionDialog(this, 2)
        }
        dialog!!.setConfirmListener(ModeSwitchListener(mode, this))
        dialog!!.show()
    }

    /**
     * Asks for both storage permissions. A permitted result captures; a revoked one shows the
     * dialog in mode 1, where confirm asks again; anything else uses mode 2, where confirm goes to
     * settings.
     */
    @SuppressLint("CheckResult")
    fun requestPermissions() {
        PermissionRequester(this).request(*permissions).subscribe { permission ->
            if (permission.isPermitted) {
                takePicture()
            } else if (permission.isRevoked) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * Gets the process camera provider asynchronously, then on the main executor rebuilds and
     * binds preview, capture and analysis for the current lens. Each call replaces the previous
     * use cases.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            // CameraProvider
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            // Build and bind the camera use cases

            val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }
            getAspectRatio(metrics.widthPixels, metrics.heightPixels)
            // The preview display's rotation is applied to all three use cases. Later rotation
            // changes reach only the capture use case, through the display listener.
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

            val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // Preview
            preview = Preview.Builder().apply {
                setTargetRotation(rotation)
                // All three use cases request the same 1080 by 1920 target resolution.
                setTargetResolution(Size(1080, 1920))
            }.build()

            // ImageCapture
            imageCapture = ImageCapture.Builder().apply {
                setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                // Uses the current flashMode, so a toggle made before binding is kept.
                setFlashMode(flashMode)
                setTargetRotation(rotation)
                setTargetResolution(Size(1080, 1920))
            }.build()

            // ImageAnalyzer
            val imageAnalyzer = ImageAnalysis.Builder().apply {
                setTargetResolution(Size(1080, 1920))
                setTargetRotation(rotation)
            }.build()
            // Each frame is closed at once. ImageAnalysis stops delivering frames until the
            // current one is closed, so this keeps the stream moving.
            imageAnalyzer.setAnalyzer(cameraExecutor) { image -> image.close() }

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()
            try {
                // Binding to this activity's lifecycle lets CameraX open and close the camera
                // along with it. The surface provider is attached only after a successful bind.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalyzer)

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (exc: Exception) {
                // Bind errors are only logged.
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Picks whichever of 4:3 and 16:9 is closer to the long-to-short side ratio, and a tie goes to
     * 4:3. For 1080x2340 the ratio is 2.17, which is 0.83 from 4:3 and 0.39 from 16:9, so 16:9
     * wins; 1200x1600 gives exactly 4:3.
     */
    fun getAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Rebuilds imagePaths from every media store image row and returns it. Returns null, with the
     * list left empty, when the query yields no cursor or no rows.
     */
    fun queryImagePaths(context: Context): List<String>? {
        imagePaths.clear()
        val allPhotosTemp = mutableListOf<String>()
        val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val cursor = resolver.query(queryUri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot and is compared case-insensitively, so
            // photo.JPG matches. A path with no dot yields the whole path.
            val format = path.substring(path.lastIndexOf(".") + 1, path.length)
            // Rows whose file no longer exists on disk are skipped.
            if ((format.lowercase() == "jpg" || format.lowercase() == "png" || format.lowercase() == "jpeg" || format.lowercase() == "bmp") && File(
                    path
                ).exists()
            ) {
                allPhotosTemp.add(path)
            }
        }
        cursor.close()
        // Reversed, so the last row in cursor order becomes the first entry and therefore the
        // thumbnail.
        allPhotosTemp.reversed().forEach {
            imagePaths.add(it)
        }
        return imagePaths
    }

    override fun initD() {}

    override fun setLayoutId(): Int = R.layout.activity_camera
}
