/*
 * Loads paged dynamic entries for the current user or for another user by id, 10 per page. Both
 * paths report success through the same getDynamicResult callback. Non-ok reply codes become a
 * toast of the server message, and thrown errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.DynamicContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

class DynamicPresenter : BasePresenter<DynamicContract.DynamicView>(), DynamicContract.Presenter {

    /**
     * Read on each request and not changed in this class.
     */
    var page = 1
    val num = 10

    override fun getMyDynamic() {
        NetWork.service.getMyDynamic(page, num).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getDynamicResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    /**
     * userId may be null and is forwarded as-is to the service along with page and num.
     */
    override fun getDoyenDynamic(userId: Int?) {
        NetWork.service.getDoyenDynamic(userId, page, num).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getDynamicResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }


}
