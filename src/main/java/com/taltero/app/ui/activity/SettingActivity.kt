/*
 * Builds the settings screen: logout, version display, agreement and privacy text dialogs, and two
 * switches that share one stored preference. initView wires every handler once. Logout goes
 * through a confirmation dialog and a network call; on success it clears the stored token and
 * restarts MainActivity as a fresh task. The two switches are kept opposite to each other, and the
 * stored value under allow_gms_display always matches the SMS switch's state.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.contract.EmptyContract
import com.taltero.app.dialog.LogoutDialog
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.util.FileUtil
import com.taltero.app.util.SpUtil
import com.taltero.app.util.ToastUtils

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {
    override fun initView() {
        bar_title.text = "设置"
        back_btn.setOnClickListener { onBackPressed() }
        // One SpUtil instance is captured by the logout handler and both switch handlers below.
        val mSpUtil = SpUtil.getInstance()
        fl_logout.setOnClickListener {
            val mLogoutDialog = LogoutDialog(this, R.style.dialog_from_bottom)
            mLogoutDialog.show()
            // The request starts only when the dialog reports a click, and the dialog is dismissed
            // before the call so it is not left open while the response is awaited.
            mLogoutDialog.setOnLogoutClickListener(object : LogoutDialog.OnLogoutClickListener {
                override fun onClick() {
                    mLogoutDialog.dismiss()
                    NetWork.service.logout().ioMain()
                        .subscribe(object : Consumer<CodeBean> {
                            override fun accept(bean: CodeBean) {
                                // Any code other than comm.code_ok is treated as failure: the
                                // server message is shown and the stored token is left in place.
                                if (bean.code != comm.code_ok) {
                                    ToastUtils.showShort(this@SettingActivity, bean.message)
                                } else {
                                    ToastUtils.showShort(this@SettingActivity, "您已退出登录")
                                    // The token is cleared before the restart so MainActivity
                                    // starts logged out; NEW_TASK with CLEAR_TASK removes this
                                    // activity and everything below it from the back stack.
                                    mSpUtil.editToken(null)
                                    val intent =
                                        Intent(this@SettingActivity, MainActivity::class.java)
                                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                ToastUtils.showShort(this@SettingActivity, e.message.toString())
                            }
                        })
                }
            })
        }

        // Filled once at setup; see getVersion for the fallback text.
        tv_version.text = getVersion()

        // Only shows a fixed message; no update check is made here.
        fl_version.setOnClickListener {
            ToastUtils.showShort(this, "已经是最新版本了")
        }

        tv_agreement.setOnClickListener {
            // A new view and dialog are built on each tap, so no dismissed dialog is reused. The
            // text comes from an asset file read through FileUtil, and customView's true argument
            // wraps the content in a scroll view.
            val mAgreementView = LayoutInflater.from(this).inflate(R.layout.dialog_web, null, false)
            val mDescTextView = mAgreementView.findViewById<TextView>(R.id.tv_content)
            val mCloseFrameLayout = mAgreementView.findViewById<FrameLayout>(R.id.fl_close)
            mDescTextView.text = FileUtil.readAssetsTxt(this, "用户服务协议")
            val mMaterialDialog = MaterialDialog.Builder(this)
                .customView(mAgreementView, true)
                .show()
            mCloseFrameLayout.setOnClickListener {
                mMaterialDialog.dismiss()
            }
        }

        // Same flow as the agreement dialog, reading a different asset file.
        tv_privacy.setOnClickListener {
            val mPrivacyView = LayoutInflater.from(this).inflate(R.layout.dialog_web, null, false)
            val mDescTextView = mPrivacyView.findViewById<TextView>(R.id.tv_content)
            val mCloseFrameLayout = mPrivacyView.findViewById<FrameLayout>(R.id.fl_close)
            mDescTextView.text = FileUtil.readAssetsTxt(this, "隐私政策")
            val mMaterialDialog = MaterialDialog.Builder(this)
                .customView(mPrivacyView, true)
                .show()
            mCloseFrameLayout.setOnClickListener {
                mMaterialDialog.dismiss()
            }
        }

        // A stored true checks the SMS switch and unchecks the Wi-Fi switch; false or a missing
        // key gives the reverse, so exactly one switch starts checked.
        if (mSpUtil.getBoolean("allow_gms_display", false)) {
            switch_wifi.isChecked = false
            switch_sms.isChecked = true
        } else {
            switch_wifi.isChecked = true
            switch_sms.isChecked = false
        }
        // Example: Wi-Fi is turned off (isChecked false) while SMS is also false, so SMS is set
        // true and the preference becomes true. That programmatic change fires the SMS listener,
        // which sees Wi-Fi false, not equal to true, and does nothing; the equality check is what
        // stops the two listeners from looping.
        switch_wifi.setOnCheckedChangeListener { _, isChecked ->
            if (switch_sms.isChecked == isChecked) {
                switch_sms.isChecked = !isChecked
                mSpUtil.editBoolean("allow_gms_display", !isChecked)
            }
        }
        // Mirror of the Wi-Fi handler; here the preference is written as the SMS switch's own new
        // state.
        switch_sms.setOnCheckedChangeListener { _, isChecked ->
            if (switch_wifi.isChecked == isChecked) {
                switch_wifi.isChecked = !isChecked
                mSpUtil.editBoolean("allow_gms_display", isChecked)
            }
        }
    }

    // Reads versionName of this app's own package; any exception is logged and replaced with a
    // fixed fallback string.
    private fun getVersion(): String {
        val pm: PackageManager = this.packageManager
        var packageInfo: PackageInfo
        var versionName = ""
        try {
            packageInfo = pm.getPackageInfo(this.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            versionName = "无法获取到版本号"
        }
        return versionName
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initPresenter() {

    }
}
