/*
 * Requests one page of items by type and routes the reply to the view: a reply whose code equals
 * comm.code_ok goes to getGreatOrCollectResult, any other code becomes a toast of its message, and
 * a stream error goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.CollectContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

class CollectPresenter : BasePresenter<CollectContract.CollectView>(), CollectContract.Presenter {

    /**
     * Nothing here increments page, so a caller changes it to move through results.
     */
    var page = 1
    val num = 9

    override fun getGreatOrCollect(type: Int) {
        NetWork.service.getGreatOrCollect(page, num, type).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getGreatOrCollectResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }
}
