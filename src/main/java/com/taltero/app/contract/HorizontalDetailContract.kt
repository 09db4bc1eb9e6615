package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import com.taltero.app.bean.VideoDetailBean
import com.taltero.app.bean.VideoListBean
import okhttp3.RequestBody

/**
 * Full video detail screen: playlist, detail, comments, likes, collections, follows, shares and
 * play tracking.
 */
interface HorizontalDetailContract {
    interface Presenter : IBasePresenter<HorizontalDetailView> {
        /**
         * The list is fetched by column id, while detail is fetched by transcode id.
         */
        fun getVideoList(columnId: Int)

        fun getVideoDetails(transcodeId: Int)

        fun getComment(articleId: Int)

        fun collect(articleId: Int)

        fun collectCancel(articleId: Int)

        fun great(articleId: Int)

        fun greatCancel(articleId: Int)

        fun addPlay(videoId: Int)

        fun addComment(body: RequestBody)

        fun follow(userId: Int)

        fun cancelFollow(userId: Int)

        fun share(videoId: Int)

        /**
         * Reports the end of playback with the video id, a start time given as a Long, and a drama
         * id string.
         */
        fun playOver(videoId: Int, startDate: Long, dramaId: String)

        /**
         * Deleting needs the comment creator's id as well as the comment id.
         */
        fun deleteComment(createUserId: Int, id: Int)
    }

    /**
     * Every write action has its own CodeBean callback, so results never share a handler.
     */
    interface HorizontalDetailView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        /**
         * The list result may be null.
         */
        fun getVideoListResult(videoListBean: VideoListBean)

        fun videoDetailResult(detailBean: VideoDetailBean)

        fun getCommentResult(commentBean: CommentBean)

        fun addCommentResult(codeBean: CodeBean)

        fun collectResult(collectBean: CodeBean)

        fun collectCancelResult(collectCancelBean: CodeBean)

        fun greatResult(greatBean: CodeBean)

        fun greatCancelResult(greatCancelBean: CodeBean)

        fun followResult(followBean: CodeBean)

        fun cancelFollowResult(followBean: CodeBean)

        fun deleteCommentResult(deleteCommentBean: CodeBean)
    }
}
