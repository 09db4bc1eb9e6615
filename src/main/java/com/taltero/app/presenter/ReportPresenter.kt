/*
 * Sends a report body and relays the outcome: a code other than comm.code_ok shows the message as
 * a toast, otherwise reportResult gets the response, and a stream error goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.ReportContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import okhttp3.RequestBody

class ReportPresenter: BasePresenter<ReportContract.ReportView>(), ReportContract.Presenter {
    override fun report(body: RequestBody) {
        NetWork.service.report(body)
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.reportResult(it)
            }, {
                mView.showException(it)
            })
    }
}
