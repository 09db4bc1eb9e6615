/*
 * Splits film comments between a presenter that loads them by work id, posts and deletes them, and
 * a view with one callback per result.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import okhttp3.RequestBody

interface FilmCommentContract {
    interface Presenter : IBasePresenter<FilmCommentView> {
        fun getComment(workId: Int)

        /**
         * The comment payload arrives as a prepared RequestBody; this contract does not build it.
         */
        fun addComment(body: RequestBody)

        /**
         * Deleting needs both the comment id and its reply type.
         */
        fun deleteComment(id: Int, replyType: Int)
    }

    interface FilmCommentView : IBaseView {
        fun getCommentResult(commentBean: CommentBean)
        /**
         * Adding and deleting both answer with a CodeBean, told apart only by which callback
         * fires.
         */
        fun addCommentResult(codeBean: CodeBean)
        fun deleteCommentResult(codeBean: CodeBean)

        fun showToast(content: String)
        fun showException(it: Throwable)
    }
}
