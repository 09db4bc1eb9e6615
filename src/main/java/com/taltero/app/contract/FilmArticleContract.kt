/*
 * Splits news article loading between a presenter keyed by a string wordCode and a view receiving
 * a NewsBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.NewsBean

interface FilmArticleContract {

    interface Presenter : IBasePresenter<FilmArticleView> {
        fun getNewsArticleList(wordCode: String)
    }

    interface FilmArticleView : IBaseView {
        fun getNewsArticleResult(newsBean: NewsBean)
        fun showToast(content: String)
        fun showException(it: Throwable)
    }
}
