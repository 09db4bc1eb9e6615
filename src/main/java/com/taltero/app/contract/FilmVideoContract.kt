/*
 * Splits news video loading between a presenter keyed by a string wordCode and a view receiving a
 * FilmVideoBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.FilmVideoBean

interface FilmVideoContract {
    interface Presenter : IBasePresenter<FilmVideoView> {
        fun getNewsVideoList(wordCode: String)
    }

    interface FilmVideoView : IBaseView {
        fun getNewsVideoResult(filmVideoBean: FilmVideoBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
