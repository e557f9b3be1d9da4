package com.camera.capture

/**
 * Wraps rebindCamera as a plain function value for use as a callback.
 */
class RebindCameraAction(private val activity: CameraActivity2) :() -> Unit {
    override fun invoke() {
        CameraActivity2.rebindCamera(activity)
    }
}
