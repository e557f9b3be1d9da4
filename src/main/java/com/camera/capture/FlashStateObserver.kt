/*
 * Property delegate that mirrors the flash mode onto the activity's iv_light icon: FLASH_MODE_ON
 * shows the on icon, and any other value shows the off icon.
 */
package com.camera.capture

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.xd.camera.happypatty.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FlashStateObserver(
    initialValue: Int,
    private val activity: CameraActivity
) : ObservableProperty<Int>(initialValue) {

    /**
     * Runs after every assignment, including one that repeats the value, but never for the initial
     * value.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val ivLight = activity.findViewById<ImageView>(R.id.iv_light)
        ivLight.setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON) {
                R.mipmap.ic_sheshi_lightning_on
            } else {
                R.mipmap.ic_sheshi_lightning_off
            }
        )
    }
}
