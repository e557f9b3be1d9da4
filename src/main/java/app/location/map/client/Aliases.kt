package app.location.map.client

import com.rewtyshs.nvbdgdgs.tersfxhss.DV

// The home camera's names for the app's one helpers.
typealias PermissionUtils = app.util.core.core.PermissionUtils
typealias PreferenceStore = app.util.core.core.PrefsUtils
typealias ToastUtils = app.util.core.core.ToastUtils

/** Runs a request; an exception that it throws becomes [DV.Error]. */
suspend fun <T> runRequest(block: suspend () -> DV<T>): DV<T> = try {
    block()
} catch (e: Exception) {
    DV.Error(e)
}
