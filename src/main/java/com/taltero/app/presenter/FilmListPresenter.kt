/*
 * Requests one page of the play list from getMyPlayList, twelve items per page, and routes the
 * response to the view by its code.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FilmListContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class FilmListPresenter : BasePresenter<FilmListContract.FilmListView>(), FilmListContract.Presenter {

    /**
     * Sent as the page number on each call; this class never advances it.
     */
    var page = 1

    override fun getMyPlayList() {
        NetWork.service.getMyPlayList(page, 12).ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.getMyPlayListResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

}
