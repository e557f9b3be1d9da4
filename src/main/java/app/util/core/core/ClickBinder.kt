package app.util.core.core

import android.view.View

/**
 * Binds a click on a view to an [ClickListener.onEventClick] call. The other click-binder names of
 * the app (bindClick, setOnEventClick, setOnClick) are this same binding.
 */
object ClickBinder {
    interface ClickListener {
        fun onEventClick()
    }

    interface OnEventClickListener : ClickListener

    @JvmStatic
    fun bind(view: View, listener: ClickListener) = view.setOnClickListener { listener.onEventClick() }

    fun bindClick(view: View, listener: ClickListener) = bind(view, listener)

    fun setOnEventClick(view: View, listener: ClickListener) = bind(view, listener)

    fun setOnClick(view: View, listener: ClickListener) = bind(view, listener)
}
