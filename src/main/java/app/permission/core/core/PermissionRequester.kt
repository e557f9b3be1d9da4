package app.permission.core.core

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/** The outcome of one request: all granted, or refused with or without Android's rationale flag. */
data class PermissionResult(val granted: Boolean, val shouldShowRationale: Boolean) {
    val isPermitted get() = granted
    val isRevoked get() = shouldShowRationale
}

/**
 * Asks Android for permissions and emits one [PermissionResult]. What is granted already is
 * answered at once; anything else goes through the system dialog of the activity.
 */
class PermissionRequester(private val activity: FragmentActivity) {
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    fun request(vararg permissions: String): Observable<PermissionResult> = Observable.create { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            emitter.onNext(PermissionResult(true, false))
            emitter.onComplete()
            return@create
        }
        val key = "permission_request_" + counter.incrementAndGet()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = result.isNotEmpty() && result.values.all { it }
            val rationale = !granted && result.filterValues { !it }.keys.any {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }
            emitter.onNext(PermissionResult(granted, rationale))
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val counter = AtomicInteger()
    }
}
