/*
 * Pairs a presenter that sends a report as a prebuilt RequestBody with a view taking the CodeBean
 * reply, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean

import okhttp3.RequestBody

interface ReportContract {
    interface Presenter : IBasePresenter<ReportView> {
        fun report(body: RequestBody)
    }

    interface ReportView : IBaseView {
        fun reportResult(bean: CodeBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
