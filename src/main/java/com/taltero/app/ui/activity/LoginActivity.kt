/*
 * Runs the login screen: phone-number login with an SMS code, plus WeChat and Weibo sign-in. Form
 * input and third-party results go to the presenter, whose callbacks store the token and user id
 * or open the phone-binding screen. A main-thread handler runs the resend countdown. WeChat
 * results arrive over EventBus and Weibo results through onActivityResult. Every exit path clears
 * NetWork.isStartLogin.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.LoginBean
import com.taltero.app.bean.WxLoginBean
import com.taltero.app.contract.LoginContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.LoginPresenter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.ShareUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity<LoginPresenter>(), LoginContract.LoginView {

    /**
     * Seconds left on the resend countdown; the runnable puts it back to 60 when the countdown
     * ends.
     */
    var time = 60

    /**
     * Created with the activity, so posted runnables run on the main thread and can touch the
     * views.
     */
    val handler = Handler()
    /**
     * Ticks once per second. Starting from 60, the first run shows "59秒" and the button stays
     * disabled through "0秒". The next run reaches -1, re-enables the button with "重新获取" (get
     * again), resets to 60 and stops posting.
     */
    private val runnable = object : Runnable{
        override fun run() {
            time--
            if (time == -1) {
                tv_send_code.isEnabled = true
                tv_send_code.text = "重新获取"
                time = 60
            } else {

                tv_send_code.isEnabled = false
                tv_send_code.text = "${time}秒"
                if (time >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }

        }

    }

    override fun initPresenter() {
        mPresenter = LoginPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // Installs the Weibo SDK with its app key, redirect URL and scope list before the
        // SsoHandler below is created from this activity.
        WbSdk.install(this, AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
        mSsoHandler = SsoHandler(this)
        // When true, leaving this screen restarts MainActivity instead of just finishing; see
        // onBackPressed.
        isMine = intent.getBooleanExtra("isMine", false)


        iv_close.setOnClickListener {
            onBackPressed()
        }

        tv_send_code.setOnClickListener {
            val phone = et_phone.text.toString()
            // Rejects an empty number or one shorter than 11 characters. Longer input is not
            // blocked here.
            if (phone.isNullOrEmpty() || phone.length < 11) {
                showToast("请先输入正确的手机号")
                return@setOnClickListener
            }

            mPresenter.sendCode(phone)
        }

        fl_login.setOnClickListener {

            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            // Checks run in order: phone, then code, then the agreement checkbox. The first
            // failure shows a toast and stops the request.
            if (phone.isNullOrEmpty() || phone.length < 11) {
                showToast("请先输入正确的手机号")
                return@setOnClickListener
            }
            if (code.isNullOrEmpty()) {
                showToast("请先输入验证码")
                return@setOnClickListener
            }
            if (!cb_agree.isChecked) {
                showToast("请同意用户协议与隐私政策")
                return@setOnClickListener
            }

            // The phone and code are sent as multipart form fields named "phone" and "code".
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("code", code)
                .build()
            mPresenter.login(body)
        }

        // Lets a tap anywhere on the agreement row toggle the checkbox.
        ll_agreement.setOnClickListener {
            val checked = cb_agree.isChecked
            cb_agree.isChecked = !checked
        }

        initAgreement()

        iv_wechat.setOnClickListener {
            // The WeChat response comes back later through EventBus to onGetMessage, not through a
            // callback here.
            ShareUtil.loginWeixin(this)
        }

        iv_sina.setOnClickListener {
            // The result only arrives if onActivityResult forwards it to authorizeCallBack.
            mSsoHandler?.authorize(object : WbAuthListener{
                override fun onSuccess(token: Oauth2AccessToken?) {

                    // The Weibo uid is sent as a string; wbLoginResult receives the same value as
                    // weiboId.
                    mPresenter.wbLogin(token?.uid.toString())
                }

                override fun onFailure(error: WbConnectErrorMessage?) {
                    showToast("授权失败：${error?.errorMessage}")
                }

                override fun cancel() {
                    showToast("用户取消")
                }

            })
        }

    }

    override fun sendCodeResult(bean: CodeBean) {
        showToast("验证码发送成功，请注意查收")

        // Removing any pending tick first keeps a second success from running two countdowns at
        // double speed.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 50)
    }

    override fun loginResult(bean: LoginBean) {
        showToast("登录成功")
        // A successful login stores the token and user id, then leaves through onBackPressed so
        // the isMine routing applies.
        SpUtil.getInstance().editToken(bean.data.token)
        SpUtil.getInstance().editInt("userId", bean.data.userId)

        onBackPressed()
    }

    override fun wxLoginResult(bean: WxLoginBean) {

        // For a bound account, data.msg is stored as the token. For an unbound one, the same field
        // is passed to BindPhoneActivity as the openid, with type 1 marking WeChat.
        if (bean.data.isBind) {
            //已绑定
            showToast("登录成功")
            SpUtil.getInstance().editToken(bean.data.msg)
            SpUtil.getInstance().editInt("userId", bean.data.userId)

            onBackPressed()
        }else {
            val intent = Intent(this, BindPhoneActivity::class.java)
            intent.putExtra("isMine", isMine)
            intent.putExtra("type", 1)
            intent.putExtra("openid", bean.data.msg)
            startActivity(intent)
            // Cleared here because finish() skips onBackPressed, which would otherwise reset it.
            NetWork.isStartLogin = false

            finish()
        }
    }

    override fun wbLoginResult(bean: LoginBean, weiboId: String) {

        // The server code picks the path: code_ok logs in and code_un_bind opens phone binding
        // with type 2 for Weibo. Any other code does nothing.
        when (bean.code) {
            comm.code_ok -> {
                showToast("登录成功")
                SpUtil.getInstance().editToken(bean.data.token)
                SpUtil.getInstance().editInt("userId", bean.data.userId)

                onBackPressed()
            }
            comm.code_un_bind -> {
                val intent = Intent(this, BindPhoneActivity::class.java)
                intent.putExtra("isMine", isMine)
                intent.putExtra("type", 2)
                intent.putExtra("openid", weiboId)
                startActivity(intent)

                NetWork.isStartLogin = false
                finish()
            }

        }
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    /**
     * Set in initView and used by both the Sina button and onActivityResult.
     */
    var mSsoHandler: SsoHandler? = null
    private var isMine = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands the Weibo SSO activity result back to the SDK, which then calls the WbAuthListener
        // given in initView.
        if (mSsoHandler != null) {
            mSsoHandler?.authorizeCallBack(requestCode, resultCode, data)
        }
    }



    /**
     * Receives WeChat SDK responses posted to EventBus. Delivery needs the registration made in
     * initView and ends with the unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(baseResp: BaseResp) {
        // Only auth responses are handled; other response types are ignored. On success, the
        // response is cast to SendAuth.Resp to get the one-time code for the presenter.
        if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                val resp = baseResp as SendAuth.Resp

                mPresenter.wxLogin(resp.code)
            }else {
                showToast("微信登录失败")
            }
        }
    }

    override fun onBackPressed() {

        //设置返回
        if (isMine) {
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh MainActivity, so this
            // screen is dropped without calling finish().
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }else {
            finish()
        }

        NetWork.isStartLogin = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops a running countdown so the runnable does not fire after the activity is gone.
        handler.removeCallbacks(runnable)
    }


    private fun initAgreement() {
        val spannableString = SpannableStringBuilder()
        // Character offsets: 7 to 13 covers 《用户协议》 (user agreement) and 14 to 20 covers 《隐私政策》
        // (privacy policy). These offsets must change if this text changes.
        spannableString.append("我已阅读和同意《用户协议》和《隐私政策》")
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Each span inflates dialog_web, fills it with a text file read from assets, and
                // shows it in a MaterialDialog with a close button that dismisses it.
                val view = LayoutInflater.from(this@LoginActivity).inflate(R.layout.dialog_web, null, false)

                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                val flClose = view.findViewById<FrameLayout>(R.id.fl_close)

                tvContent.text = FileUtil.readAssetsTxt(this@LoginActivity, "隐私政策")

                val dialog = MaterialDialog.Builder(this@LoginActivity).customView(view, true).show()

                flClose.setOnClickListener {
                    dialog.dismiss()
                }


            }

            override fun updateDrawState(ds: TextPaint) {
                //去下划线
                ds.isUnderlineText = false
            }
        }
        val agreementSpan = object : ClickableSpan(){
            override fun onClick(widget: View) {
                val view = LayoutInflater.from(this@LoginActivity).inflate(R.layout.dialog_web, null, false)

                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                val flClose = view.findViewById<FrameLayout>(R.id.fl_close)

                tvContent.text = FileUtil.readAssetsTxt(this@LoginActivity, "用户服务协议")

                val dialog = MaterialDialog.Builder(this@LoginActivity).customView(view, true).show()

                flClose.setOnClickListener {
                    dialog.dismiss()
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去除超链接的下划线
            }
        }
        // End offsets are exclusive, so the 和 at index 13 between the two titles stays
        // unclickable.
        spannableString.setSpan(agreementSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacySpan, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_agreement.text = spannableString


        // The color covers indices 7 to 20, which includes that joining 和. The text is assigned
        // again below so the view shows this span, which was added after the first assignment.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#606071")), 7, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // ClickableSpan only responds to taps when LinkMovementMethod is set.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()

        tv_agreement.text = spannableString
        // A transparent highlight removes the tint that would otherwise flash over a tapped span.
        tv_agreement.highlightColor = resources.getColor(android.R.color.transparent)
    }
}
