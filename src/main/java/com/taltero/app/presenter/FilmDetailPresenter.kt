/*
 * Fetches a work by its wordCode and posts a comment on it. Each response goes to the view:
 * code_ok reaches the result callback, other codes show the server message as a toast, and errors
 * go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FilmDetailContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import okhttp3.RequestBody

class FilmDetailPresenter : BasePresenter<FilmDetailContract.FilmDetailView>(), FilmDetailContract.Presenter {

    override fun getWork(wordCode: String) {
        NetWork.service.getWork(wordCode).ioMain().subscribe({ bean ->
            when (bean.code) {
                comm.code_ok -> mView.getWorkResult(bean)
                else -> mView.showToast(bean.message)
            }
        }, { e ->
            mView.showException(e)
        })
    }

    /**
     * Sends the body exactly as given, with no fields added here; only a successful result reaches
     * this view's addCommentResult.
     */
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

}
