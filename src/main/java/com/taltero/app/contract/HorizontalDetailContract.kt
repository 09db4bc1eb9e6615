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
         * The list and the detail are both fetched by a video id.
         */
        fun getVideoList(videoId: Int)

        fun getVideoDetails(videoId: Int)

        fun getComment(videoId: Int)

        fun collect(videoId: Int)

        fun collectCancel(videoId: Int)

        fun great(videoId: Int)

        fun greatCancel(videoId: Int)

        fun addPlay(videoId: Int)

        fun addComment(body: RequestBody)

        fun follow(userId: Int)

        fun cancelFollow(userId: Int)

        fun share(videoId: Int)

        /**
         * Reports the end of playback with the video id, the seconds played and the device's
         * serial id.
         */
        fun playOver(videoId: Int, time: Long, serialId: String)

        /**
         * Deleting needs the comment's reply type as well as the comment id.
         */
        fun deleteComment(id: Int, replyType: Int)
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
