/*
 * Picks a title and a description by the intent's type and passes that type on to the photo picker
 * when start is tapped.
 */
package com.fenlalin.mvhdsjss.ieusgssjs.nxbdgdhgsjs.bxndegesjs

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.camera.capture.PhotoPickerActivity
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R

/** The detail page of a home tool ("type" 1, 2, 20, 21 or 22); start opens the picker for it. */
class TypedDetailActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        // Type 1, an absent extra and any unlisted value all fall to the else branch.
        val type = intent.getIntExtra("type", 1)
        val (title, text) = when (type) {
            2 -> R.string.home_home_camera_image_lzpxf to R.string.detail_2
            20 -> R.string.home_rl_home_fgzh to R.string.detail_20
            21 -> R.string.home_ll_tpzq to R.string.detail_21
            22 -> R.string.home_home_btn_rxtx to R.string.detail_22
            else -> R.string.home_home_camera_image_rxmh to R.string.detail_1
        }
        findViewById<TextView>(R.id.tv_title).setText(title)
        findViewById<TextView>(R.id.tv_content).setText(text)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val start = findViewById<View>(R.id.tv_start)
        start.visibility = View.VISIBLE
        // The picker receives the same type, so it opens in this tool's mode.
        start.setOnClickListener { startActivity(Intent(this, PhotoPickerActivity::class.java).putExtra("type", type)) }
    }

    override fun initD() {}
}
