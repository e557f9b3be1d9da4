package com.camera.capture

import android.view.View
import androidx.camera.view.PreviewView
import com.xd.camera.happypatty.R
import kotlinx.coroutines.delay

suspend fun runCountdownFlash(
    activity: CameraActivity2,
) {
    val cameraMode = CameraActivity2.getCameraMode(activity)
    // Runs once per camera-mode step, one second apart; a mode of zero or less does nothing.
    for (i in 0 until cameraMode) {
        delay(1000)
        activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility=View.VISIBLE
        CameraActivity2.applyRotation(activity,i)
    }
}
