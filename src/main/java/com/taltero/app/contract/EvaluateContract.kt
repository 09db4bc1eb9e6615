/*
 * Splits evaluating between a presenter that loads a score by a string wordCode and posts a
 * comment from a prepared RequestBody, and a view receiving a ScoreBean or CodeBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.ScoreBean
import okhttp3.RequestBody

interface EvaluateContract {
    interface Presenter : IBasePresenter<EvaluateView> {
        fun getScore(wordCode: String)

        fun addComment(body: RequestBody)
    }

    interface EvaluateView : IBaseView {
        fun getScoreResult(scoreBean: ScoreBean)

        fun addCommentResult(codeBean: CodeBean)

        fun showToast(content: String)

        /**
         * The Throwable here is named e rather than it.
         */
        fun showException(e: Throwable)
    }
}
