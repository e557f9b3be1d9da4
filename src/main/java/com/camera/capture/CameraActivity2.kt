/*
 * Runs a CameraX camera screen. Once the camera permission is granted, the provider is fetched and
 * a preview and a capture use case are bound to the chosen lens. The activity's fields hold the
 * camera state, and the companion functions read and change that state for helper objects that
 * take the activity as an argument. A shutter tap runs the countdown, the save-and-unbind step and
 * a rebind, in that order, in one coroutine on the main scope.
 */
package com.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.location.map.client.PermissionDialog
import app.location.map.client.PermissionUtils
import app.permission.core.core.PermissionRequester
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The home camera: a preview window that can be dragged around the screen, a lens switch, and a
 * shutter that counts down the chosen number of seconds, saves a photo into the album and binds
 * the camera again.
 */
class CameraActivity2 : BaseActivity() {
    /** Where the dragged preview window stands. */
    class PreviewHelper {
        var left = 0
        var top = 0
    }

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Internal so that the companion functions can set and clear it; it is replaced on each
     * successful bind.
     */
    internal var preview: Preview? = null
    internal var imageCapture: ImageCapture? = null
    internal var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Countdown seconds. It is always one of MODES, since it starts at 0 and changes only through
     * the cycle in initV.
     */
    private var cameraMode = 0
    private val previewHelper = PreviewHelper()
    private val scope = MainScope()

    override fun setLayoutId() = R.layout.activity_camera2

    @SuppressLint("CheckResult")
    override fun initV(savedInstanceState: Bundle?) {
        val root = findViewById<View>(R.id.camera2_root)
        // Boxed ints let the layout listener write the root's size and the drag listener read the
        // latest value; both stay 0 until the first layout.
        val maxWidth = Ref.IntRef()
        val maxHeight = Ref.IntRef()
        root.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            maxWidth.element = view.width
            maxHeight.element = view.height
        }
        findViewById<View>(R.id.home_camera_previewView).setOnTouchListener(DragTouchListener(maxWidth, maxHeight, this))
        val mode = findViewById<TextView>(R.id.tv_mode)
        mode.text = getString(R.string.countdown, cameraMode)
        mode.setOnClickListener {
            // Moves to the next entry and wraps around: from 5 the index is 2, and (2 + 1) % 3
            // gives 0, back to no countdown.
            cameraMode = MODES[(MODES.indexOf(cameraMode) + 1) % MODES.size]
            mode.text = getString(R.string.countdown, cameraMode)
        }
        findViewById<View>(R.id.tv_switch_lens).setOnClickListener { askLensSwitch() }
        findViewById<View>(R.id.tv_shutter).setOnClickListener {
            // The three steps run one after another in this coroutine, so the rebind starts only
            // after the save step returns.
            scope.launch {
                runCountdownFlash(this@CameraActivity2)
                saveAndUnbind(this@CameraActivity2)
                RebindCameraAction(this@CameraActivity2)()
            }
        }
        // The lens helper gets 1 when the permission is granted, else 0. The camera is started
        // only on a grant.
        PermissionRequester(this).request(Manifest.permission.CAMERA).subscribe { result ->
            LensUpdateRunnable(if (result.granted) 1 else 0, this, lensFacing, false).run()
            if (result.granted) StartCameraAction(this)()
        }
    }

    override fun initD() {}

    /** Asks before switching to the other lens; the switch needs the camera permission. */
    private fun askLensSwitch() {
        // Picks the lens opposite the current one. The dialog's listener gets it, along with 1
        // when the camera permission is already held, else 0.
        val other = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
        val count = if (PermissionUtils.hasPermissions(arrayOf(Manifest.permission.CAMERA), this)) 1 else 0
        val dialog = PermissionDialog(this, 1)
        dialog.setConfirmListener(LensUpdateListener(count, this, other, true))
        dialog.show()
    }

    override fun onDestroy() {
        // Cancelling first stops a shutter sequence that is still counting down.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private val MODES = intArrayOf(0, 3, 5)

        /** The countdown in seconds chosen on the screen. */
        fun getCameraMode(activity: CameraActivity2) = activity.cameraMode

        /** Countdown step [step]: shows the seconds left, turned a quarter turn a step. */
        fun applyRotation(activity: CameraActivity2, step: Int) {
            // With a 3-second mode, step 1 shows 2 at 90 degrees and step 2 shows 1 at 180
            // degrees.
            val countdown = activity.findViewById<TextView>(R.id.tv_countdown)
            countdown.visibility = View.VISIBLE
            countdown.text = (activity.cameraMode - step).toString()
            countdown.rotation = step * 90f
        }

        fun getPreviewHelper(activity: CameraActivity2): PreviewHelper? = activity.previewHelper

        /** Uses the lens [lensFacing]; with [flag] the camera is bound to it at once. */
        fun updateLensState(activity: CameraActivity2, lensFacing: Int, flag: Boolean) {
            activity.lensFacing = lensFacing
            if (flag) rebindCamera(activity)
        }

        /** Binds the preview and the capture to the current lens. */
        fun rebindCamera(activity: CameraActivity2) {
            val provider = activity.cameraProvider ?: return
            // Unbinding first releases the use cases on the old lens before new ones are bound.
            provider.unbindAll()
            val preview = Preview.Builder().build()
            val capture = ImageCapture.Builder().build()
            try {
                provider.bindToLifecycle(activity, CameraSelector.Builder().requireLensFacing(activity.lensFacing).build(), preview, capture)
                preview.setSurfaceProvider(activity.findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
                // The fields change only after bindToLifecycle succeeds; on an exception they keep
                // their earlier objects.
                activity.preview = preview
                activity.imageCapture = capture
            } catch (e: Exception) {
                Log.e("CameraActivity2", "Failed to bind use cases", e)
            }
        }

        fun startCamera(activity: CameraActivity2) {
            val future = ProcessCameraProvider.getInstance(activity)
            // The listener runs on the main thread once the future is done, so get returns without
            // blocking before the first bind.
            future.addListener({
                activity.cameraProvider = future.get()
                rebindCamera(activity)
            }, ContextCompat.getMainExecutor(activity))
        }

        /** Takes the photo into the album and hides the countdown. */
        fun releaseCamera(activity: CameraActivity2) {
            activity.findViewById<View>(R.id.tv_countdown).visibility = View.GONE
            val values = ContentValues()
            // Named by the current time in milliseconds, so each shot gets its own file name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis().toString() + ".jpg")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val options = ImageCapture.OutputFileOptions.Builder(
                activity.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            ).build()
            // When imageCapture is null, as after unbindCamera, no picture is taken.
            activity.imageCapture?.takePicture(options, ContextCompat.getMainExecutor(activity),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {}

                    override fun onError(exc: ImageCaptureException) {
                        Log.e("CameraActivity2", "Photo capture failed: ${exc.message}")
                    }
                })
        }

        /**
         * Clearing both fields means releaseCamera takes no picture until rebindCamera binds
         * again.
         */
        fun unbindCamera(activity: CameraActivity2) {
            activity.cameraProvider?.unbindAll()
            activity.preview = null
            activity.imageCapture = null
        }
    }
}
