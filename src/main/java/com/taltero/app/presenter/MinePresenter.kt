/*
 * Loads the data for the Mine screen from NetWork.service and forwards each successful response to
 * the MineView: personal info, a banner and the user's play list. A response whose code differs
 * from comm.code_ok only produces a toast of its message, and stream errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.MineContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class MinePresenter : BasePresenter<MineContract.MineView>(), MineContract.Presenter {

    override fun getPersonalInfo() {
        NetWork.service.personalInfo().ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.personalResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    override fun getBanner() {
        // The banner request passes a fixed argument of 4; callers cannot choose it.
        NetWork.service.getBanner(4).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.getBannerResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    override fun getMyPlayList() {
        // Both play-list arguments are fixed at 1 and 4, so every call sends the same request.
        NetWork.service.getMyPlayList(1, 4).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.getMyPlayListResult(it)
                }
            }, {
                mView.showException(it)
            })
    }
}
