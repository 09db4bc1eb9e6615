/*
 * Splits album detail loading between a presenter asked for one album by its integer id and a view
 * with callbacks for the AlbumDetailBean, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.AlbumDetailBean

interface AlbumDetailContract {

    interface Presenter : IBasePresenter<AlbumDetailView> {

        fun getAlbumDetail(albumId: Int)

    }

    interface AlbumDetailView : IBaseView {

        fun getAlbumDetailResult(albumDetailBean: AlbumDetailBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
