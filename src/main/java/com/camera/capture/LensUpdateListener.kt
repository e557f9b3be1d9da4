package com.camera.capture

import app.location.map.client.PermissionDialog
import app.location.map.client.PermissionUtils

class LensUpdateListener(private val count: Int, private val activity: CameraActivity2, private val lensFacing: Int, private val flag:Boolean) :PermissionDialog.ConfirmListener{
    override fun run() {
        // A count of exactly 1 applies the lens state; any other count is treated as denial.
        if (count == 1) {
            CameraActivity2.updateLensState(activity,lensFacing,flag)
        } else {
            PermissionUtils.onPermissionDenied(activity)
        }
    }
}
