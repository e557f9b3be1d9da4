/*
 * Collects a feedback message, a phone contact and a feedback category, checks them, and submits
 * them as a FeedbackRequest through the presenter. initV wires every listener, and the radio
 * group's listener keeps feedbackType up to date for the submit handler to read. observeData
 * subscribes to the presenter's resultLiveData, whose value is shown as a toast before the screen
 * closes. A contact dialog offers a clipboard copy; it is built on first use and reused after
 * that.
 */
package com.app.about

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.app.main.ui.base.BaseActivity3
import com.module.mvp.presenter.FeedbackPresenter
import com.data.net.request.FeedbackRequest
import com.xd.camera.happypatty.R

import java.util.regex.Pattern

import common.base.util.helper.AppUtils
import common.base.util.helper.DeviceUtils
import common.base.util.helper.HomeLayoutHelper
import common.base.util.helper.RegexUtils
import common.base.util.helper.ToastUtils

import kotlinx.android.synthetic.main.activity_feedback.*
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseActivity3<FeedbackPresenter>() {

    /**
     * Created on the first showContactDialog call and reused afterwards; its content and listeners
     * are applied again on every show.
     */
    private var dialog: Dialog? = null

    /**
     * Category code sent with the request: 1 until the radio group reports a change, then rb_jy 1,
     * rb_gz 2, rb_ts 3, rb_qt 99.
     */
    private var feedbackType = 1

    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initV(savedInstanceState: Bundle?) {

        HomeLayoutHelper.setTopPadding(this, rl_top)
        HomeLayoutHelper.register(this)

        iv_back.setOnClickListener { it ->
            finish()
        }

        et_idea.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Only warns and never truncates, so every change that leaves the length at 200 or
            // more shows the toast again; deleting one character from 205 leaves 204 and still
            // toasts.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_idea.text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }
        })

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        // Remember the chosen feedback type and highlight the matching option
        rg_feedback.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    // Each branch sets all four colours, so only the checked option shows
                    // color_252533 and the rest show color_cdcdd8.
                    rb_jy.textColor = resources.getColor(R.color.color_252533)
                    rb_ts.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_gz.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_qt.textColor = resources.getColor(R.color.color_cdcdd8)
                }
                R.id.rb_ts -> {
                    // The codes do not follow branch order: rb_ts sends 3 while rb_gz sends 2.
                    feedbackType = 3
                    rb_jy.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_ts.textColor = resources.getColor(R.color.color_252533)
                    rb_gz.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_qt.textColor = resources.getColor(R.color.color_cdcdd8)
                }
                R.id.rb_gz -> {
                    feedbackType = 2
                    rb_jy.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_ts.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_gz.textColor = resources.getColor(R.color.color_252533)
                    rb_qt.textColor = resources.getColor(R.color.color_cdcdd8)
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    rb_jy.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_ts.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_gz.textColor = resources.getColor(R.color.color_cdcdd8)
                    rb_qt.textColor = resources.getColor(R.color.color_252533)
                }
            }
        }

        iv_back.setOnClickListener { it ->
            finish()
        }

        tv_commit.setOnClickListener { it ->
            if (et_phone.text.toString().length != 11 || !isValidPhone(et_phone.text.toString())) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // Trimming with it <= ' ' strips spaces and control characters, so content made only
            // of whitespace is rejected here.
            if (RegexUtils.isBlankString(et_idea.text.toString().trim { it <= ' ' }) || RegexUtils.isBlankString(et_phone.text.toString().trim { it <= ' ' }) || et_phone.text.toString().length != 11) {
                ToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // Content and contact are sent trimmed, and the version and device id are read at
            // submit time.
            var feedbackRequest = FeedbackRequest()
            feedbackRequest.appSource = "lpxjC"
            feedbackRequest.appVersion = AppUtils.getAppVersionName()
            feedbackRequest.deviceId = DeviceUtils.getDeviceId()
            feedbackRequest.content = et_idea.text.toString().trim { it <= ' ' }
            feedbackRequest.contactInformation = et_phone.text.toString().trim { it <= ' ' }
            feedbackRequest.feedbackType = feedbackType

            // No reply is handled here; the outcome arrives through resultLiveData in observeData.
            presenter.submit(feedbackRequest)
        }

        tv_lxkf.setOnClickListener { it ->
            showContactDialog()
        }
    }

    override fun initD() {

    }

    override fun observeData() {
        // Every emitted value is shown as a toast and then closes the activity, whatever that
        // value says.
        presenter.resultLiveData.observe(this, Observer {
            ToastUtils.showShort(it)
            finish()
        })
    }

    private fun showContactDialog() {
        if (null == dialog) {
            dialog = Dialog(this, R.style.CastDialog)
        }
        // Setting the content view on each call builds fresh views, which is why the click
        // listeners below are attached again on every show.
        dialog!!.setContentView(R.layout.dialog_contact_kf)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.bt_copy_qq).setOnClickListener {
            val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Puts the fixed text "123456789" on the clipboard under the label "Label".
            val data = ClipData.newPlainText("Label", "123456789")
            manager.setPrimaryClip(data)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    /**
     * The pattern needs a 1, then a digit from 3 to 9, then nine more digits, 11 digits in all;
     * any exception during matching yields false.
     */
    fun isValidPhone(phone: String): Boolean {
        try {
            var p = Pattern.compile("^1[3-9]\\d{9}$")
            var m = p.matcher(phone)
            return m.matches()
        } catch (e: Exception) {
            return false
        }
    }

    override fun createPresenter(): FeedbackPresenter {
        // The presenter comes from Koin's view-model lookup with no qualifier and no parameters.
        return getViewModel(clazz = FeedbackPresenter::class, qualifier = null, parameters = null)
    }


}
