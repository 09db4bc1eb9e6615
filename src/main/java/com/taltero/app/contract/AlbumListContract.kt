/*
 * Splits album list loading between a presenter whose getAlbum takes no arguments and a view that
 * receives an AlbumBean, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.AlbumBean

interface AlbumListContract {

    interface Presenter : IBasePresenter<AlbumListView> {

        fun getAlbum()

    }

    interface AlbumListView : IBaseView {

        fun getAlbumResult(albumBean: AlbumBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
