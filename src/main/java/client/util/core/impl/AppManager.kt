package client.util.core.impl

import android.app.Activity

/** The open activities, registered by the base activity, so that the app can close them all. */
class AppManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
