package client.nav.core.impl.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenlalin.mvhdsjss.ieusgssjs.oeuisydjddd.BaseActivity
import com.xd.camera.happypatty.R

object AgreementLauncher {
    /** Opens the page titled [title] that shows the agreement kept under [key]. */
    fun openAgreement(activity: Activity, key: String, title: String, type: Int = 0) = activity.startActivity(
        Intent(activity, AgreementActivity::class.java).putExtra("key", key).putExtra("title", title).putExtra("type", type)
    )
}

/** Shows the agreement text of the asset named after its key. */
class AgreementActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_page

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_content).text =
            assets.open(intent.getStringExtra("key") + ".txt").bufferedReader().use { it.readText() }
    }

    override fun initD() {}
}
