package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import okhttp3.RequestBody

/**
 * Comment list for a film: load, add and delete, each answered by a matching callback.
 */
interface FilmCommentContract {
    interface Presenter : IBasePresenter<FilmCommentView> {
        fun getComment(articleId: Int)

        fun addComment(body: RequestBody)

        /**
         * Deleting needs both the creator's id and the comment id.
         */
        fun deleteComment(createUserId: Int, id: Int)
    }

    interface FilmCommentView : IBaseView {
        fun getCommentResult(commentBean: CommentBean)
        fun addCommentResult(commentBean: CodeBean)
        fun deleteCommentResult(commentBean: CodeBean)

        fun showToast(content: String)
        fun showException(it: Throwable)
    }
}
