/*
 * Loads one page of video works either for the current user or for a given user, chosen by
 * playType, and passes only the response's data.list to getWorksResult.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.WorkVideoContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class WorkVideoPresenter: BasePresenter<WorkVideoContract.WorkVideoView>(), WorkVideoContract.Presenter {
    /**
     * Page number used by both requests; it is never advanced here, so whoever sets it drives
     * paging.
     */
    var page = 1
    val num = 9

    override fun getWorks(playType: Int, userId: Int) {
        // Only types 2 and 3 issue a request; any other playType does nothing and the view gets no
        // callback.
        when(playType) {
            // userId is ignored in this branch, and the third argument is sent as 0.
            comm.play_my_work -> { NetWork.service.getMyWorks(page, num, 0)
                .ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getWorksResult(it.data.list)
                }, {
                    mView.showException(it)
                }) }
            comm.play_doyen -> { NetWork.service.getDoyenWorks(page, num, 0, userId)
                .ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getWorksResult(it.data.list)
                }, {
                    mView.showException(it)
                }) }
        }
    }
}
