/*
 * Binds a phone number to a login begun elsewhere. Requesting a verification code starts a
 * 60-second countdown on the send button. Submitting posts phone, code, login type and openid as a
 * multipart form. Both requests go through LoginPresenter, which answers via the LoginView
 * callbacks; the two third-party callbacks are empty here. On success the token and user id are
 * stored and the screen leaves through onBackPressed, which also clears NetWork.isStartLogin.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.LoginBean
import com.taltero.app.bean.WxLoginBean
import com.taltero.app.contract.LoginContract
import com.taltero.app.net.NetWork
import com.taltero.app.presenter.LoginPresenter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ClearEditText

import okhttp3.MultipartBody

class BindPhoneActivity : BaseActivity<LoginPresenter>(), LoginContract.LoginView {

    /**
     * Set from the isMine extra; decides whether leaving restarts MainActivity or just finishes
     * this screen.
     */
    private var isMine = false

    /**
     * Seconds left on the countdown; reset to 60 once it passes zero, so the next send starts from
     * the top.
     */
    var time: Int = 60
    val handler = Handler()

    // Countdown on the send-code button, ticking once per second
    private val runnable = object : Runnable {
        override fun run() {
            // Trace from 60: the first tick shows 59 and reschedules, and ticks continue down to
            // 0. The next tick reaches -1, re-enables the button and stops, so a full countdown
            // lasts about 61 seconds.
            time--
            if(time == -1) {
                findViewById<TextView>(R.id.tv_send_code).isEnabled = true
                findViewById<TextView>(R.id.tv_send_code).text = "重新获取"
                time = 60
            }else {
                findViewById<TextView>(R.id.tv_send_code).isEnabled = false
                findViewById<TextView>(R.id.tv_send_code).text = "${time}秒"
                if (time >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    override fun initPresenter() {
        mPresenter = LoginPresenter()
    }

    override fun initView() {
        findViewById<TextView>(R.id.bar_title).text = "绑定手机号"
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        // type defaults to 1 when the extra is absent; openid and type go into the login form
        // unchanged.
        val openId = intent.getStringExtra("openid")
        val type = intent.getIntExtra("type", 1)
        isMine = intent.getBooleanExtra("isMine", false)

        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString()
            // Only length is checked: any text of 11 or more characters passes, and shorter text
            // gets a toast.
            if(phone.isEmpty() || phone.length < 11) {
                showToast("请先输入正确的手机号")
                return@setOnClickListener
            }

            mPresenter.sendCode(phone)
        }

        // Checks run in the order phone, code, agreement; the first failing check shows its toast
        // and stops the submit.
        findViewById<FrameLayout>(R.id.fl_login).setOnClickListener {
            val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString()
            if(phone.isEmpty() || phone.length < 11) {
                showToast("请先输入正确的手机号")
                return@setOnClickListener
            }

            val code = findViewById<ClearEditText>(R.id.et_code).text.toString()
            if(code.isEmpty()) {
                showToast("请先输入验证码")
                return@setOnClickListener
            }

            if(!findViewById<CheckBox>(R.id.cb_agree).isChecked) {
                showToast("请同意用户协议与隐私政策")
                return@setOnClickListener
            }

            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("code", code)
                .addFormDataPart("type", "$type")
                .addFormDataPart("openid", openId)
                .build()

            mPresenter.login(requestBody)
        }

        // Tapping anywhere on the agreement row flips the checkbox, so the whole row works as one
        // toggle.
        findViewById<LinearLayout>(R.id.ll_agreement).setOnClickListener {
            val checked = findViewById<CheckBox>(R.id.cb_agree).isChecked
            findViewById<CheckBox>(R.id.cb_agree).isChecked = !checked
        }

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_web, null, false)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            val flClose = view.findViewById<FrameLayout>(R.id.fl_close)

            // Text comes from the named asset file. A new view and dialog are built on each tap,
            // and the true flag wraps the view in a scroll view.
            tvContent.text = FileUtil.readAssetsTxt(this@BindPhoneActivity, "用户服务协议")

            val dialog = MaterialDialog.Builder(this@BindPhoneActivity)
                .customView(view, true)
                .show()

            flClose.setOnClickListener {
                dialog.dismiss()
            }
        }

        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {

            val view = LayoutInflater.from(this).inflate(R.layout.dialog_web, null, false)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            val flClose = view.findViewById<FrameLayout>(R.id.fl_close)

            tvContent.text = FileUtil.readAssetsTxt(this@BindPhoneActivity, "隐私政策")

            val dialog = MaterialDialog.Builder(this@BindPhoneActivity)
                .customView(view, true)
                .show()

            flClose.setOnClickListener {
                dialog.dismiss()
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun wxLoginResult(bean: WxLoginBean) {

    }

    override fun wbLoginResult(bean: LoginBean, weiboId: String) {

    }

    override fun loginResult(bean: LoginBean) {
        showToast("登录成功")

        // Written before onBackPressed runs, so both values are already stored when MainActivity
        // is started in the isMine case.
        SpUtil.getInstance().editToken(bean.data.token)
        SpUtil.getInstance().editInt("userId", bean.data.userId)

        onBackPressed()
    }

    /**
     * The countdown is posted from this callback, not from the click handler, so tapping send
     * alone does not start it.
     */
    override fun sendCodeResult(bean: CodeBean) {
        showToast("验证码发送成功，请注意查收")

        // Starts the countdown after a 50 ms delay. A repeat send while a countdown runs replaces
        // its pending tick, so only one chain ticks.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 50)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    override fun onBackPressed() {
        if (isMine) {
            val intent = Intent(this@BindPhoneActivity, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included,
            // leaving MainActivity as the only one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            finish()
        }
        // Reset on both paths; super.onBackPressed is not called, so leaving happens only through
        // these branches.
        NetWork.isStartLogin = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending tick so the runnable does not touch this activity's views after
        // destruction.
        handler.removeCallbacks(runnable)
    }
}
