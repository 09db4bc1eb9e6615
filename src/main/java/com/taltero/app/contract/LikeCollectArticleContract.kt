/*
 * Pairs a presenter that fetches news by an Int type and a nullable userId with a view taking the
 * NewsBean result, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.NewsBean

interface LikeCollectArticleContract {
    interface Presenter : IBasePresenter<LikeCollectArticleView> {
        fun getNews(type: Int, userId: Int?)
    }

    interface LikeCollectArticleView : IBaseView {
        fun getNewsResult(bean: NewsBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
