package common.base.util.helper

// The feedback screen's names for the app's one helpers.
typealias AppUtils = client.util.core.impl.AppUtils
typealias DeviceUtils = client.util.core.impl.DeviceUtils
typealias HomeLayoutHelper = app.util.core.core.HomeLayoutHelper
typealias ToastUtils = app.util.core.core.ToastUtils

object RegexUtils {
    /** True for null, empty or white-space-only text. */
    fun isBlankString(text: String?) = text.isNullOrBlank()
}
