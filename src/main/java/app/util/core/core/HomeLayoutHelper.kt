package app.util.core.core

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Lays screens out under a transparent status bar: [initLayout] pads a top view by the status
 * bar's height, [initStatusBar] makes the bar transparent with dark icons. The other names are the
 * ones each screen calls.
 */
@Suppress("DEPRECATION")
object HomeLayoutHelper {
    fun initLayout(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    fun initStatusBar(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setStatusBarHeight(activity: Activity, view: View) = initLayout(activity, view)
    fun bindLayout(activity: Activity, view: View) = initLayout(activity, view)
    fun setupTopBar(activity: Activity, view: View) = initLayout(activity, view)
    fun setTopPadding(activity: Activity, view: View) = initLayout(activity, view)
    fun setupTop(activity: Activity, view: View) = initLayout(activity, view)
    fun bindRoot(activity: Activity) = initStatusBar(activity)
    fun init(activity: Activity) = initStatusBar(activity)
    fun register(activity: Activity) = initStatusBar(activity)
    fun attach(activity: Activity) = initStatusBar(activity)
}
