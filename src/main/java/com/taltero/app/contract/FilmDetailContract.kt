/*
 * Splits a film detail page between a presenter that loads the work by string wordCode and posts
 * comments from a RequestBody, and a view receiving a WorkBean or CodeBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.WorkBean
import okhttp3.RequestBody

interface FilmDetailContract {

    interface Presenter : IBasePresenter<FilmDetailView> {
        fun getWork(wordCode: String)

        fun addComment(body: RequestBody)
    }

    interface FilmDetailView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        fun getWorkResult(workBean: WorkBean)

        fun addCommentResult(codeBean: CodeBean)
    }
}
