/*
 * Splits comment-play loading between a presenter with two sources, the user's own and a doyen's,
 * and a view receiving either as a DynamicBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.DynamicBean

interface CommentPlayContract {

    interface Presenter : IBasePresenter<CommentPlayView> {
        fun getMyCommentPlay()

        /**
         * The id is nullable; both loads report through the single getCommentPlayResult callback.
         */
        fun getDoyenCommentPlay(id: Int?)
    }

    interface CommentPlayView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        fun getCommentPlayResult(bean: DynamicBean)
    }
}
