/*
 * Handles two network calls for an evaluation screen: fetching a score for a word code and posting
 * a comment. Neither keeps state. Each passes an ok-coded reply to its own view callback,
 * otherwise shows the server message, and sends stream errors to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.EvaluateContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

class EvaluatePresenter : BasePresenter<EvaluateContract.EvaluateView>(), EvaluateContract.Presenter {


    override fun getScore(wordCode: String) {

        NetWork.service.getScore(wordCode).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getScoreResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    /**
     * The caller builds the whole request body, so its encoding and fields are decided outside
     * this presenter.
     */
    override fun addComment(body: RequestBody) {

        NetWork.service.addComment(body).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.addCommentResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }


}
