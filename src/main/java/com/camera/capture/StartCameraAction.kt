package com.camera.capture

/**
 * Wraps startCamera as a plain function value for use as a callback.
 */
class StartCameraAction(private val activity: CameraActivity2) :() -> Unit {
    override fun invoke() {
        CameraActivity2.startCamera(activity)
    }
}
