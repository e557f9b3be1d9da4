/*
 * Shows one photo, given as a string extra, by loading it with Glide into the page layout.
 */
package com.camera.capture

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R

/** Shows the photo "imageUri" full-screen, with a back button. */
class ImagePreviewActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val image = findViewById<ImageView>(R.id.iv_image)
        // activity_page is also used by other screens, and each one switches on the views it
        // needs.
        image.visibility = View.VISIBLE
        Glide.with(this).load(intent.getStringExtra("imageUri")).into(image)
    }

    override fun initD() {}
}
