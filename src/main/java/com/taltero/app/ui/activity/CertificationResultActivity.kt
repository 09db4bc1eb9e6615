/*
 * Shows the outcome of an identity verification submission, chosen by the "isAuth" intent extra.
 * For comm.auth_ing it shows a waiting image and text, and the bottom button just goes back. For
 * comm.auth_back it shows the rejected state and asks the presenter for auth info, so that
 * getAuthInfoResult can put the refuse reason into tv_content. In that case the bottom button
 * reopens CertificationActivity with the same isAuth value and closes this screen. Any other value
 * leaves the layout's default views, and the bottom button then does nothing.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.CertificationInfoContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.CertificationInfoPresenter
import com.taltero.app.util.ToastUtils
import android.widget.LinearLayout

class CertificationResultActivity : BaseActivity<CertificationInfoPresenter>(), CertificationInfoContract.CertificationInfoView {
    override fun initPresenter() {
        mPresenter = CertificationInfoPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_certification_result

    override fun initView() {
        // 2: submitted and waiting for review, 3: rejected
        val isAuth = intent.getIntExtra("isAuth", comm.auth_ing)
        findViewById<TextView>(R.id.bar_title).text = "认证结果"
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                onBackPressed()
            }
        })
        when (isAuth) {
            comm.auth_ing -> {
                Glide.with(this).load(R.drawable.certification_wait).into(findViewById<ImageView>(R.id.iv_state))
                findViewById<TextView>(R.id.tv_state).setText("认证信息提交成功，等待审核")
                findViewById<TextView>(R.id.tv_content).setText("提交成功后，系统将在0～3个工作日内完成审核")
                findViewById<TextView>(R.id.tv_content).setTextColor(resources.getColor(R.color.color_a1))
                findViewById<TextView>(R.id.tv_back).setText("返回")
            }
            comm.auth_back -> {
                Glide.with(this).load(R.drawable.certification_back).into(findViewById<ImageView>(R.id.iv_state))
                findViewById<TextView>(R.id.tv_state).setText("认证信息审核不通过，请重新提交认证")
                // Only the colour is set here. The text of tv_content is filled later by
                // getAuthInfoResult with the refusal reason.
                findViewById<TextView>(R.id.tv_content).setTextColor(resources.getColor(R.color.color_ea))
                findViewById<TextView>(R.id.tv_back).setText("重新认证")
                // Only the rejected branch fetches auth info, so getAuthInfoResult is reached only
                // for comm.auth_back.
                mPresenter.getAuthInfo()
            }
        }
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // Re-reads the captured isAuth value, so each click repeats the branch chosen when
                // the view was set up.
                when (isAuth) {
                    comm.auth_ing -> onBackPressed()
                    comm.auth_back -> {
                        val intent = Intent(this@CertificationResultActivity, CertificationActivity::class.java)
                        intent.putExtra("isAuth", isAuth)
                        startActivity(intent)
                        // Finishing removes this result screen, so going back from
                        // CertificationActivity does not return here.
                        finish()
                    }
                }
            }
        })
    }

    override fun getAuthInfoResult(bean: PersonalInfoBean) {
        // This overwrites the content text with the reason the submission was rejected.
        findViewById<TextView>(R.id.tv_content).text = bean.data.refuseReason
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content);
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e);
    }
}
