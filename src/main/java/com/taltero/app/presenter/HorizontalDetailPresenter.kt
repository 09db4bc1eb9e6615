/*
 * Runs the network calls behind a video detail screen (details, related list, likes, collections,
 * follows, comments and play or share reports) and hands each result to the attached view. Each
 * method subscribes to a NetWork.service request through ioMain. A response whose code equals
 * comm.code_ok goes to the matching view callback, any other code shows its message as a toast,
 * and a stream error goes to showException. Only getComment reads the shared page and num fields.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.HorizontalDetailContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

import okhttp3.MultipartBody
import okhttp3.RequestBody

class HorizontalDetailPresenter : BasePresenter<HorizontalDetailContract.HorizontalDetailView>(), HorizontalDetailContract.Presenter {

    /**
     * Comment page index, read when getComment runs, so a change made before a call applies to
     * that request.
     */
    var page = 1
    /**
     * Comment page size: each getComment request asks for 15 entries.
     */
    val num = 15

    override fun getVideoDetails(id: Int) {
        NetWork.service.getVideoDetails(id).ioMain().subscribe({
            when (it.code) {
                // A non-OK code still arrives in this success handler, not the error lambda, which
                // only sees failures raised by the stream itself.
                comm.code_ok -> mView.videoDetailResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun getVideoList(id: Int) {
        NetWork.service.getVideoDetailList(id).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.getVideoListResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun great(id: Int) {
        NetWork.service.great(id, 0).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.greatResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun greatCancel(id: Int) {
        NetWork.service.greatCancel(id, 0).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.greatCancelResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun collect(id: Int) {
        NetWork.service.collect(id, 0).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.collectResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun collectCancel(id: Int) {
        NetWork.service.collectCancel(id, 0).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.collectCancelResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun follow(id: Int) {
        // Sends the id as a single multipart form field named "id" rather than as a plain Int
        // argument as the like and collect calls do.
        MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", id.toString()).build().let { body ->
            NetWork.service.follow(body).ioMain().subscribe({
                when (it.code) {
                    comm.code_ok -> mView.followResult(it)
                    else -> mView.showToast(it.message)
                }
            }) {
                mView.showException(it)
            }
        }
    }

    override fun cancelFollow(id: Int) {
        // Builds the same one-field "id" form as follow, so both endpoints get an identical body
        // shape.
        MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", id.toString()).build().let { body ->
            NetWork.service.cancelFollow(body).ioMain().subscribe({
                when (it.code) {
                    comm.code_ok -> mView.cancelFollowResult(it)
                    else -> mView.showToast(it.message)
                }
            }) {
                mView.showException(it)
            }
        }
    }

    override fun getComment(id: Int) {
        // Passes the current page and num; for example, page 1 and num 15 request the first 15
        // comments.
        NetWork.service.getComment(id, page, num, 0).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.getCommentResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    /**
     * The caller composes the request body, so this method adds no fields of its own.
     */
    override fun addComment(body: RequestBody) {
        NetWork.service.addComment(body).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.addCommentResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun deleteComment(id: Int, replyType: Int) {
        // Both values are sent as decimal strings; id 42 with replyType 1 yields form fields "42"
        // and "1".
        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id.toString())
                .addFormDataPart("replyType", replyType.toString())
                .build()
        NetWork.service.deleteComment(body).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.deleteCommentResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun addPlay(videoId: Int) {
        // Both handlers are empty, so neither the response nor any error ever reaches the view.
        NetWork.service.addPlay(videoId).ioMain().subscribe({}, {})
    }

    override fun playOver(videoId: Int, time: Long, serialId: String) {
        // Reports the play time and serialId with the same empty handlers, so the outcome is
        // ignored.
        NetWork.service.playOver(videoId, time, serialId).ioMain().subscribe({}, {})
    }

    override fun share(id: Int) {
        // Like addPlay, the result and any failure are discarded without notifying the view.
        NetWork.service.share(id, 0).ioMain().subscribe({}, {})
    }
}
