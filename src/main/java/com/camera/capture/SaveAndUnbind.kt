package com.camera.capture

import app.location.map.client.ToastUtils
import kotlinx.coroutines.delay

suspend fun saveAndUnbind(activity: CameraActivity2) {
    CameraActivity2.releaseCamera(activity)
    ToastUtils.showShort("已保存到相册")
    // Unbinding waits 500 ms after the release and the toast.
    delay(500)
    CameraActivity2.unbindCamera(activity)
}
