package com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd

import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import client.util.core.impl.AppManager

/**
 * The screens' base: registers the activity with [AppManager], sets the layout [setLayoutId],
 * then calls [initV], [initD] and the hooks that the presenter screens override.
 */
@Suppress("DEPRECATION")
abstract class BaseActivity : FragmentActivity() {
    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutId(): Int
    abstract fun initV(savedInstanceState: Bundle?)
    abstract fun initD()
    protected open fun onCreatePresenter() {}
    open fun onInitFinished() {}
    open fun loadData() {}
    open fun observeData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().add(this)
        onCreatePresenter()
        setContentView(setLayoutId())
        initV(savedInstanceState)
        initD()
        onInitFinished()
        loadData()
        observeData()
    }

    override fun onDestroy() {
        AppManager.getInstance().remove(this)
        super.onDestroy()
    }

    fun showProgressDialog(message: Int) {
        if (progressDialog == null) progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(message))
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    /** Safe from any thread: the dialog is closed on the main thread. */
    fun dismissProgressDialog() = runOnUiThread { progressDialog?.dismiss() }
}

/** A screen with a presenter, created by [createPresenter] before the layout is set. */
abstract class BaseActivity3<P : Any> : BaseActivity() {
    lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreatePresenter() {
        presenter = createPresenter()
    }
}
