/*
 * Fetches the interaction counts through two methods that send the same request and differ only in
 * which view callback gets a successful result. A code other than comm.code_ok shows the server
 * message as a toast, and an error goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FocusFansContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class FocusFansPresenter : BasePresenter<FocusFansContract.FocusFansView>(), FocusFansContract.Presenter {

    override fun getInteractNumber() {
        NetWork.service.getInteractNumber().ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.getNumberResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

    /**
     * Sends the same request as getInteractNumber; only a successful result differs, going to
     * refreshNumberResult instead.
     */
    override fun refreshNumber() {
        NetWork.service.getInteractNumber().ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.refreshNumberResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

}
