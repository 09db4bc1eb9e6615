/*
 * Fetches one album's details by id: the request from NetWork.service goes through ioMain and is
 * subscribed, a bean whose code equals comm.code_ok reaches getAlbumDetailResult, any other code
 * shows bean.message as a toast, and stream errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.AlbumDetailContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

/**
 * MVP：Presenter层
 */
class AlbumDetailPresenter : BasePresenter<AlbumDetailContract.AlbumDetailView>(), AlbumDetailContract.Presenter{

    override fun getAlbumDetail(id: Int) {
        NetWork.service.getAlbumDetail(id)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.getAlbumDetailResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


}
