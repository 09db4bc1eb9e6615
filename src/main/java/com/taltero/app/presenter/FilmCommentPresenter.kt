/*
 * Loads a page of comments, posts a comment and deletes one, each by one request to
 * NetWork.service. Every response takes the same path: a code equal to comm.code_ok goes to the
 * matching view callback, any other code shows the server message as a toast, and a stream error
 * goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FilmCommentContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FilmCommentPresenter : BasePresenter<FilmCommentContract.FilmCommentView>(), FilmCommentContract.Presenter {

    /**
     * Sent with num as the paging arguments of getComment; this class never changes it, so it
     * stays 1 unless set from outside.
     */
    var page = 1
    val num = 15

    override fun getComment(id: Int) {
        NetWork.service.getComment(id, page, num, 2).ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.getCommentResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

    override fun addComment(body: RequestBody) {
        NetWork.service.addComment(body).ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.addCommentResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

    override fun deleteComment(id: Int, replyType: Int) {
        // Builds a multipart form with id and replyType as text fields, so id 7 is sent as "7".
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", id.toString())
            .addFormDataPart("replyType", replyType.toString())
            .build()
        NetWork.service.deleteComment(body).ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.deleteCommentResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }


}
