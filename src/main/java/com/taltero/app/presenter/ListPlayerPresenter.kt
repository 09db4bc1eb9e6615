/*
 * Fetches video details, video lists and share results from NetWork.service and passes each
 * outcome to the attached ListPlayerView. Each method follows one pattern: a response whose code
 * equals comm.code_ok goes to a view result method, any other code only shows the response message
 * as a toast, and a stream error goes to showException. Both list calls feed the same view
 * callback.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.ListPlayerContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class ListPlayerPresenter : BasePresenter<ListPlayerContract.ListPlayerView>(), ListPlayerContract.Presenter {

    override fun getVideoDetails(id: Int) {
        NetWork.service.getVideoDetails(id).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.videoDetailResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    override fun getVideoList(id: Int) {
        NetWork.service.getVideoDetailList(id).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.getVideoListResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    /**
     * Vertical-video results go to getVideoListResult, the same callback getVideoList uses, so the
     * view has to handle either response there; userId and wordCode may be null and are passed
     * through unchanged.
     */
    override fun getVerticalVideo(videoId: Int, type: Int, userId: Int?,wordCode:String?) {
        NetWork.service.getVerticalVideo(videoId, type, userId,wordCode).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.getVideoListResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    override fun share(id: Int) {
        // The second argument to share is always 0 here; callers control only the id.
        NetWork.service.share(id,0).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.shareResult(it)
                }
            }, {
                mView.showException(it)
            })
    }
}
