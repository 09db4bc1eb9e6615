/*
 * Loads the album list and hands every emitted bean to getAlbumResult without checking its code,
 * so a non-ok response still reaches the view; only errors in the stream go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.AlbumListContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import io.reactivex.functions.Consumer

/**
 * MVP：Presenter层
 */
class AlbumListPresenter : BasePresenter<AlbumListContract.AlbumListView>(), AlbumListContract.Presenter{
    override fun getAlbum() {
        NetWork.service.getAlbum()
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    mView.getAlbumResult(bean)
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

}
