/*
 * Pairs a presenter that, each time by videoId, loads a video list, video details or a typed
 * vertical list, or shares, with view callbacks for result beans, toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.VideoDetailBean
import com.taltero.app.bean.VideoListBean

interface ListPlayerContract {
    interface Presenter : IBasePresenter<ListPlayerView> {
        fun getVideoList(videoId: Int)
        fun getVideoDetails(videoId: Int)
        /**
         * userId and wordCode are nullable, as in ApiService.getVerticalVideo, and
         * getVideoListResult is the view's only callback taking this VideoListBean type.
         */
        fun getVerticalVideo(videoId: Int, type: Int, userId: Int?, wordCode: String?)
        fun share(videoId: Int)
    }

    interface ListPlayerView : IBaseView {
        fun getVideoListResult(bean: VideoListBean)
        fun videoDetailResult(bean: VideoDetailBean)
        fun shareResult(bean: CodeBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
