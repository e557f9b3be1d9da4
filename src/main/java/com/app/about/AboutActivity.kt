/*
 * Builds an About screen whose rows open agreement pages, user and feedback screens, a version
 * check, and two flows that end the session. A version check sends a ConfigRequest through the
 * presenter, and the reply returns through the observed versionConfig to handleVersionConfig,
 * which shows UpdateDialog or a toast. Account cancellation takes two dialogs: confirming the
 * first hands off to CancelAccountListener, which opens the second. Agreement revocation takes one
 * dialog plus RevokeAgreementListener. Both flows post exitRunnable on handler with a 3000 ms
 * delay, after which exitApp resets stored consent and preferences, logs out and finishes all
 * activities.
 */
package com.app.about

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import client.dialog.core.impl.CancelAccountDialog
import client.dialog.core.impl.RevokeAgreementDialog
import client.dialog.core.impl.UpdateDialog
import client.manager.core.impl.AgreementManager
import client.nav.core.impl.agreement.AgreementLauncher
import client.util.core.impl.AppManager
import client.util.core.impl.AppUtils
import client.util.core.impl.ChannelUtils
import app.util.core.core.ClickBinder
import app.util.core.core.ClickBinder.ClickListener
import client.util.core.impl.DeviceUtils
import client.util.core.impl.HomeLayoutHelper
import client.util.core.impl.PrefsUtils
import client.util.core.impl.ToastUtils
import client.util.core.impl.UserManager
import client.util.core.impl.VersionUtils
import com.app.location.ui.base.BaseActivity3
import com.core.mvvm.presenter.AboutPresenter
import com.google.gson.Gson
import com.remote.api.model.ConfigRequest
import com.remote.api.model.ConfigResult
import com.remote.api.model.VersionInfo
import com.xd.camera.happypatty.R
import support.arch.viewmodel.core.factory.impl.ViewModelFactory
import support.core.impl.navigation.ActivityNavigator

class AboutActivity : BaseActivity3<AboutPresenter>() {
    /**
     * Main-looper handler whose queue is emptied in onDestroy.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var cancelAccountDialog: CancelAccountDialog? = null
    var deleteAccountDialog: CancelAccountDialog? = null
    var revokeAgreementDialog: RevokeAgreementDialog? = null
    /**
     * Main-looper handler that carries the delayed exitRunnable from showCancelAccountDialog and
     * RevokeAgreementListener; exitApp empties its queue first.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    var updateDialog: UpdateDialog? = null
    /**
     * A single shared instance, so the same Runnable is posted from both exit flows.
     */
    val exitRunnable: Runnable = Runnable { exitApp() }
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)

    }

    override fun initD() {

    }

    override fun createPresenter(): AboutPresenter {
        return ViewModelFactory.createViewModel(this, AboutPresenter::class, null, null)
    }


    /**
     * Replies to requestConfig from the update row arrive here, with observation tied to this
     * activity's lifecycle.
     */
    override fun loadData() {
        presenter?.versionConfig?.observe(this) { configResult: ConfigResult ->
            handleVersionConfig(
                configResult
            )
        }

    }

    private fun handleVersionConfig(configResult: ConfigResult) {
        // Parsing happens before the status check, so configValue is decoded even when status is
        // not 1.
        val versionInfo = Gson().fromJson(configResult.configValue, VersionInfo::class.java)
        if (configResult.status == 1) {
            // When status is 1 but versionInfo or its versionId is null, no dialog and no toast
            // are shown.
            if (versionInfo != null && versionInfo.versionId != null) {
                // The dialog's arguments use !!, so versionBody, downloadUrl and mustUpdate must
                // all be non-null here or the call throws.
                if (VersionUtils.needsUpdate(
                        AppUtils.getVersionName(),
                        versionInfo.versionId!!
                    )
                ) {
                    updateDialog = UpdateDialog(
                        this,
                        versionInfo.versionId!!,
                        versionInfo.versionBody!!,
                        versionInfo.downloadUrl!!,
                        versionInfo.mustUpdate!!
                    )
                    updateDialog?.show()
                } else {
                    // This is the same "already the latest version" message that is shown when
                    // status is not 1.
                    ToastUtils.show("您已是最新版本")
                }
            }
        } else {
            ToastUtils.show("您已是最新版本")
        }
    }


    override fun initV(savedInstanceState: Bundle?) {
        DeviceUtils.init()
        val viewById: RelativeLayout = findViewById(R.id.rl_pro_top)
        HomeLayoutHelper.setupTopBar(this, viewById)
        HomeLayoutHelper.init(this)
        // For example, version name 1.2.0 is shown as "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).setText("V " + AppUtils.getVersionName())


        val rlAbout = findViewById<RelativeLayout>(R.id.rl_about)
        ClickBinder.bind(
            rlAbout,
            object : ClickListener {
                override fun onEventClick() {
                    ActivityNavigator.navigate(this@AboutActivity, UserActivity::class.java)
                }
            })
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write back to the preference.
        findViewById<CheckBox>(R.id.cb_switch).setChecked(PrefsUtils.get("person_p"))
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            onPersonSwitchChanged(buttonView, isChecked)
        }


        val rlYs = findViewById<RelativeLayout>(R.id.rl_ys)
        ClickBinder.bind(rlYs, object : ClickListener {
            override fun onEventClick() {
                AgreementLauncher.openAgreement(
                    this@AboutActivity,
                    "privacy_agreement",
                    "隐私政策",
                    0
                )
            }
        }) //隐私政策
        val rlXy = findViewById<RelativeLayout>(R.id.rl_xy)
        ClickBinder.bind(rlXy, object : ClickListener {
            override fun onEventClick() {
                AgreementLauncher.openAgreement(
                    this@AboutActivity,
                    "user_agreement",
                    "用户协议",
                    0
                )
            }
        }) //用户协议


        val rlFb = findViewById<RelativeLayout>(R.id.rl_fb)
        ClickBinder.bind(rlFb, object : ClickListener {
            override fun onEventClick() {
                ActivityNavigator.navigate(this@AboutActivity, FeedbackActivity::class.java)
            }
        })
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ClickBinder.bind(ivBack, object : ClickListener {
            override fun onEventClick() {
                finish()
            }
        })


        val rlUpdate = findViewById<RelativeLayout>(R.id.rl_update)
        ClickBinder.bind(rlUpdate, object : ClickListener {
            override fun onEventClick() {
                // The reply does not come back here; it comes back through versionConfig to
                // handleVersionConfig.
                val request = ConfigRequest()
                request.appSource = "YOUR_APP_SOURCE"
                request.channelName = ChannelUtils.getChannelName(this@AboutActivity)
                request.configKey = "version_message_info"
                presenter?.requestConfig(request)
            }
        })

        val rl_delete = findViewById<RelativeLayout>(R.id.rl_delete)
        ClickBinder.bind(rl_delete, object : ClickListener {
            override fun onEventClick() {
                // The dialog is created on the first tap and reused afterwards; the confirm
                // listener is set again on every tap.
                if (deleteAccountDialog == null) {
                    deleteAccountDialog =
                        CancelAccountDialog(this@AboutActivity, 0)
                }
                // Confirming this first dialog opens the second cancel dialog through
                // showCancelAccountDialog.
                deleteAccountDialog?.setOnConfirmListener(CancelAccountListener(this@AboutActivity))
                deleteAccountDialog?.show()
            }
        })
        val rl_delete_user = findViewById<RelativeLayout>(R.id.rl_delete_user)
        ClickBinder.bind(rl_delete_user, object : ClickListener {
            override fun onEventClick() {
                // Created lazily and reused in the same way as deleteAccountDialog.
                if (revokeAgreementDialog == null) {
                    revokeAgreementDialog = RevokeAgreementDialog(this@AboutActivity)
                }
                revokeAgreementDialog?.setOnConfirmListener(
                    RevokeAgreementListener(this@AboutActivity)
                )
                revokeAgreementDialog?.show()
            }
        })
        val rl_sdk = findViewById<RelativeLayout>(R.id.rl_sdk)
        ClickBinder.bind(rl_sdk, object : ClickListener {
            override fun onEventClick() {
                // These last two rows use the three-argument openAgreement call, without the
                // trailing 0 passed by the privacy and user agreement rows.
                AgreementLauncher.openAgreement(
                    this@AboutActivity,
                    "sdk_list_agreement",
                    "第三方SDK列表"
                )
            }
        })
        val rl_detailed = findViewById<RelativeLayout>(R.id.rl_detailed)
        ClickBinder.bind(rl_detailed, object : ClickListener {
            override fun onEventClick() {
                AgreementLauncher.openAgreement(
                    this@AboutActivity,
                    "detailed_list_agreement",
                    "收集个人信息明示清单"
                )
            }
        })


    }

    /**
     * Uses the same "person_p" key that is read in initV and reset to false in exitApp.
     */
    private fun onPersonSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        PrefsUtils.put("person_p", isChecked)
    }

    private fun exitApp() {
        // If both exit flows posted exitRunnable, clearing the queue here lets only the first run
        // perform the reset.
        handler.removeCallbacksAndMessages(null) // 确保没有多余的回调

        // 清除数据
        PrefsUtils.put("permission", 0L)
        AgreementManager.setAgreed(false)
        PrefsUtils.put("person_p", false)

        UserManager.getInstance().logout()
        AppManager.getInstance().finishAll()
    }

    override fun setLayoutId(): Int {
        return R.layout.act_about
    }

    /**
     * This is the second confirmation step, reached only through CancelAccountListener after the
     * first dialog is confirmed.
     */
    fun showCancelAccountDialog() {
        if (cancelAccountDialog == null) {
            cancelAccountDialog =
                CancelAccountDialog(this, 1)
        }
        cancelAccountDialog?.setOnConfirmListener(object : CancelAccountDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(
                    this@AboutActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // The 3000 ms delay matches the 3 seconds promised in the toast, after which
                // exitApp runs on the main looper.
                handler.postDelayed(exitRunnable, 3000)
            }
        })
        cancelAccountDialog?.show()
    }
}
