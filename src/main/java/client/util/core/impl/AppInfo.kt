package client.util.core.impl

import android.content.Context
import android.content.pm.PackageManager
import app.util.core.core.PrefsUtils
import com.vvdsse.tersgsh.bvhsjhs.J
import java.util.UUID

object AppUtils {
    /** The package's versionName. */
    fun getVersionName(): String {
        val context = J.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getAppVersionName() = getVersionName()
}

object ChannelUtils {
    /** The UMENG_CHANNEL setting of the manifest. */
    fun getChannelName(context: Context): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL")
}

/** This installation's device id, made once and kept in the preferences. */
object DeviceUtils {
    fun init() {
        if (!PrefsUtils.contains("device_id")) PrefsUtils.put("device_id", UUID.randomUUID().toString())
    }

    fun getDeviceId(): String {
        init()
        return PrefsUtils.get("device_id", "") as String
    }
}

object VersionUtils {
    /** True when the dotted [latest] version is above [current], compared number by number. */
    fun needsUpdate(current: String, latest: String): Boolean {
        val a = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}

/** The signed-in user, kept in the preferences. */
class UserManager private constructor() {
    fun logout() = PrefsUtils.remove("user")

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
