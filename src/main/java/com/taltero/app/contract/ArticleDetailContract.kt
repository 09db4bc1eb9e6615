/*
 * Splits an article page between a presenter with one method per action and a view with one result
 * callback per action. Article-scoped actions take the article id, follow actions take a user id,
 * and posting a comment takes a prepared RequestBody. Every state-changing action reports back
 * through its own callback carrying a CodeBean, while the detail and comment loads return
 * ArticleDetailBean and CommentBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.ArticleDetailBean
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import okhttp3.RequestBody

interface ArticleDetailContract {
    interface Presenter : IBasePresenter<ArticleDetailView> {
        fun getComment(articleId: Int)

        /**
         * Collect and great each come as a set and a cancel method, both keyed by the article id.
         */
        fun collect(articleId: Int)

        fun collectCancel(articleId: Int)

        fun great(articleId: Int)

        fun greatCancel(articleId: Int)

        fun addComment(body: RequestBody)

        /**
         * Follow and cancelFollow take the author's user id, not the article id.
         */
        fun follow(userId: Int)

        fun cancelFollow(userId: Int)

        fun getArticleDetail(articleId: Int)

        /**
         * Takes the comment's reply type as well as the comment id.
         */
        fun deleteComment(id: Int, replyType: Int)
    }

    interface ArticleDetailView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        /**
         * Each CodeBean callback pairs with one presenter action, so the view tells results apart
         * by which callback fires.
         */
        fun addCommentResult(bean: CodeBean)

        fun collectResult(bean: CodeBean)

        fun collectCancelResult(bean: CodeBean)

        fun greatResult(bean: CodeBean)

        fun greatCancelResult(bean: CodeBean)

        fun followResult(bean: CodeBean)

        fun cancelFollowResult(bean: CodeBean)

        fun getArticleDetailResult(bean: ArticleDetailBean)

        fun getCommentResult(bean: CommentBean)

        fun deleteCommentResult(bean: CodeBean)
    }
}
