/*
 * Shows the user's verified identity details. initView sets the bar title and back button, then
 * asks the presenter for the auth info. The presenter answers through getAuthInfoResult, which
 * writes the real name and ID card number from bean.data into their text views. Toast messages and
 * exceptions are shown through ToastUtils.
 */
package com.taltero.app.ui.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.PersonalInfoBean
import com.taltero.app.contract.CertificationInfoContract
import com.taltero.app.presenter.CertificationInfoPresenter
import com.taltero.app.util.ToastUtils

class CertificationInfoActivity : BaseActivity<CertificationInfoPresenter>(), CertificationInfoContract.CertificationInfoView {
    override fun initPresenter() {
        mPresenter = CertificationInfoPresenter()
    }

    override fun initView() {
        findViewById<TextView>(R.id.bar_title).text = "认证"
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                onBackPressed()
            }
        })
        // mPresenter must already be assigned by initPresenter when this runs, and the request
        // comes after the views are wired so that the reply can fill them.
        mPresenter.getAuthInfo()
    }

    override fun getAuthInfoResult(bean: PersonalInfoBean) {
        findViewById<TextView>(R.id.tv_real_name).text = bean.data.realName
        findViewById<TextView>(R.id.tv_idcard).text = bean.data.idCard
    }

    override fun getLayoutId(): Int = R.layout.activity_certification_info

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content);
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e);
    }
}
