/*
 * Fills the shared page layout with the about title and two lines of text, the app name and its
 * version, and closes on back.
 */
package com.app.about

import android.os.Bundle
import android.view.View
import android.widget.TextView
import client.util.core.impl.AppUtils
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R

/** About the app: its name and version. */
class UserActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.about_app)
        // If the package has no version name, AppUtils returns an empty string, so the second line
        // reads just "V ".
        findViewById<TextView>(R.id.tv_content).text = getString(R.string.app_name) + "\nV " + AppUtils.getVersionName()
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initD() {}
}
