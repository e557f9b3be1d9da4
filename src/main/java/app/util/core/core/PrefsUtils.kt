package app.util.core.core

import android.content.Context
import android.content.SharedPreferences
import com.vvdsse.tersgsh.bvhsjhs.J

/**
 * The app's one preference store. Every preference helper name of the app reads and writes this
 * same file, so a value put through one is read through any other.
 */
object PrefsUtils {
    private val prefs: SharedPreferences
        get() = J.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getInstance() = this

    fun contains(key: String) = prefs.contains(key)

    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun putInt(key: String, value: Int) = put(key, value)

    /** The stored flag under [key], false when none is stored. */
    fun get(key: String): Boolean = getBoolean(key, false)

    fun get(key: String, default: Any): Any = prefs.all[key] ?: default

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun getInt(key: String, default: Int) = prefs.getInt(key, default)

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
