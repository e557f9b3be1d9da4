package app.location.map.client

import com.rewtyshs.nvbdgdgs.tersfxhss.ApiResult

// The home camera's names for the app's one helpers.
typealias PermissionUtils = app.util.core.core.PermissionUtils
typealias PreferenceStore = app.util.core.core.PrefsUtils
typealias ToastUtils = app.util.core.core.ToastUtils

/** Runs a request; an exception that it throws becomes [ApiResult.Error]. */
suspend fun <T> runRequest(block: suspend () -> ApiResult<T>): ApiResult<T> = try {
    block()
} catch (e: Exception) {
    ApiResult.Error(e)
}
