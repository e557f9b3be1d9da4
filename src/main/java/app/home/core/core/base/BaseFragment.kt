/*
 * Gives fragments a fixed setup order: the layout is inflated without being attached to the
 * container, then views are bound before data is loaded.
 */
package app.home.core.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Inflates [getLayoutId], then calls [initView] and [initData] once the view exists. */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first, so initData can rely on the views it fills already being found.
        initView()
        initData()
    }
}
