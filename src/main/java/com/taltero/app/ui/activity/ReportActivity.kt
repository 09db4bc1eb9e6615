/*
 * Lets the user pick one of five report reasons and submits a report for the work named by the
 * "workId" and "reportType" extras. The row click listeners go through checkChange, which keeps
 * mCheckId and the five radio buttons in step. report maps the chosen id to a type from 0 to 4 and
 * sends a multipart form through the presenter. The fifth reason first collects contact text from
 * a ReportDialog. A successful reply reaches reportResult, which only shows a toast.
 */
package com.taltero.app.ui.activity

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.contract.ReportContract
import com.taltero.app.dialog.ReportDialog
import com.taltero.app.presenter.ReportPresenter
import com.taltero.app.util.ToastUtils

import kotlinx.android.synthetic.main.activity_report.*

import okhttp3.MultipartBody

/**
 * 举报页面
 */
class ReportActivity : BaseActivity<ReportPresenter>(), ReportContract.ReportView {

    /**
     * Starts on the first reason, so submitting without tapping a row sends type 0.
     */
    private var mCheckId = R.id.radio_1
    private var mReportType = 0
    /**
     * Both extras fall back to 0 when absent, and that 0 is sent as videoId or videoType.
     */
    private var mWorkId = 0 // 作品id

    override fun initPresenter() {
        mPresenter = ReportPresenter()
    }

    override fun initView() {
        bar_title.text = "举报"
        mWorkId = intent.getIntExtra("workId", 0)
        mReportType = intent.getIntExtra("reportType", 0)
        back_btn.setOnClickListener { onBackPressed() }
        ll_radio_1.setOnClickListener { checkChange(R.id.radio_1) }
        ll_radio_2.setOnClickListener { checkChange(R.id.radio_2) }
        ll_radio_3.setOnClickListener { checkChange(R.id.radio_3) }
        ll_radio_4.setOnClickListener { checkChange(R.id.radio_4) }
        ll_radio_5.setOnClickListener { checkChange(R.id.radio_5) }
        fl_submit.setOnClickListener { report() }
    }

    /**
     * Unchecks all five buttons, then checks only the matching one. An id that is not among the
     * five leaves every button unchecked.
     */
    private fun checkChange(checkId: Int) {
        mCheckId = checkId
        radio_1.isChecked = false
        radio_2.isChecked = false
        radio_3.isChecked = false
        radio_4.isChecked = false
        radio_5.isChecked = false
        when (mCheckId) {
            R.id.radio_1 -> radio_1.isChecked = true
            R.id.radio_2 -> radio_2.isChecked = true
            R.id.radio_3 -> radio_3.isChecked = true
            R.id.radio_4 -> radio_4.isChecked = true
            R.id.radio_5 -> radio_5.isChecked = true
        }
    }

    /**
     * Only a toast is shown; the activity stays open, and another submit sends another report.
     */
    override fun reportResult(bean: CodeBean) {
        ToastUtils.showShort(this, "提交成功")
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    private fun report() {
        // The position in the list gives the type: radio_1 gives 0, and radio_3 gives 2. Both
        // branches below send the type, videoType and videoId parts, and only the dialog branch
        // adds contact.
        var type = 0
        when (mCheckId) {
            R.id.radio_1 -> type = 0
            R.id.radio_2 -> type = 1
            R.id.radio_3 -> type = 2
            R.id.radio_4 -> type = 3
            R.id.radio_5 -> type = 4
        }

        // The fifth reason also needs contact text from the dialog. The request is sent only when
        // the dialog's confirm button is pressed, and each press sends a new request.
        if (mCheckId == R.id.radio_5) {
            val dialog = ReportDialog(this, R.style.dialog_from_bottom)
            dialog.show()
            dialog.setOnConfirmClickListener {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("type", "$type")
                    .addFormDataPart("contact", it)
                    .addFormDataPart("videoType", "$mReportType")
                    .addFormDataPart("videoId", "$mWorkId")
                    .build()
                mPresenter.report(body)
            }
        } else {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "$type")
                .addFormDataPart("videoType", "$mReportType")
                .addFormDataPart("videoId", "$mWorkId")
                .build()
            mPresenter.report(body)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }
}
