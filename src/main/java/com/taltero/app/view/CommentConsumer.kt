/*
 * Turns a comment-list response into the comment dialog for one video, or a toast when the code is
 * not ok. On success it sets up the view's shared dialog builder so that send, reply, delete,
 * refresh and load-more all call back into the view's addComment, deleteComment and getComment,
 * with paging held in view.page. The dialog is built once, stored in view.mCommentDialog and
 * reused for later results.
 */
package com.taltero.app.view

import com.taltero.app.R
import com.taltero.app.bean.CommentBean
import com.taltero.app.bean.VideoListItem
import com.taltero.app.dialog.CommentDialog
import com.taltero.app.net.comm
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 描述 : 打开评论弹窗的回调函数
 */
class CommentConsumer(
    private val view: AliyunListPlayerView,
    private val item: VideoListItem,
    private val videoId: Int,
) : Consumer<CommentBean> {
    override fun accept(bean: CommentBean) {
        if (bean.code != comm.code_ok) {
            view.showToast(bean.message)
        } else {
            // The listeners are set on every result, so each callback posts against this
            // consumer's videoId.
            view.builder.setTitle("评论（${item.commentSize}）")
                .setOnSendListener(object : CommentDialog.Builder.OnSendListener {
                    override fun onSend(message: String?) {
                        // A new top-level comment is sent with replyType and type both "0", while
                        // a reply at onReply posts the body the dialog already built, unchanged.
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("topicId", videoId.toString())
                            .addFormDataPart("content", message)
                            .addFormDataPart("replyType", "0")
                            .addFormDataPart("type", "0")
                            .build()
                        view.addComment(body)
                    }
                })
                .setOnReplyListener(object : CommentDialog.Builder.OnReplyListener {
                    override fun onReply(body: RequestBody) {
                        view.addComment(body)
                    }
                })
                .setOnDeleteListener(object : CommentDialog.Builder.OnDeleteListener {
                    override fun onDelete(id: Int, replyType: Int) {
                        view.deleteComment(id, replyType)
                    }
                })
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        refreshLayout.finishRefresh(200)
                        // Refresh goes back to page 1 and clears the builder's data before
                        // fetching, so after pages 1 to 3 were loaded only page 1 is requested
                        // again.
                        view.page = 1
                        view.builder.clearData()
                        view.getComment()
                    }
                })
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        refreshLayout.finishLoadMore(200)
                        // Load more only raises the page, say from 2 to 3, and does not clear the
                        // builder's data before getComment.
                        view.page++
                        view.getComment()
                    }
                })
            // The first ok result creates the dialog with type 0 and this videoId; the video id is
            // set only at creation.
            if (view.mCommentDialog == null) {
                val dialog = view.builder.setStyle(R.style.dialog_transparent)
                    .setType(0)
                    .setVideoId(videoId)
                    .setCommentBean(bean)
                    .create()
                dialog.show()
                view.mCommentDialog = dialog
            } else {
                // A dialog that is open just gets the new bean; a hidden one is cleared, shown,
                // and then given the bean.
                if (view.mCommentDialog?.isShowing!!) {
                    view.builder.setCommentBean(bean)
                } else {
                    view.builder.clearData()
                    view.mCommentDialog?.show()
                    view.builder.setCommentBean(bean)
                }
            }
        }
    }
}
