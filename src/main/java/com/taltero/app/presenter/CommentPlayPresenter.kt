/*
 * Fetches paged comment entries either for the current user or for a given user id, using one
 * shared page counter and a page size of 10. Both methods report success through the same
 * getCommentPlayResult, so that callback alone does not show which request answered. Non-ok codes
 * show the server message as a toast, and stream errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.CommentPlayContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

class CommentPlayPresenter : BasePresenter<CommentPlayContract.CommentPlayView>(),
    CommentPlayContract.Presenter {

    /**
     * Shared by both requests and never changed in this class, so paging depends on whoever sets
     * it.
     */
    var page = 1
    val num = 10

    override fun getMyCommentPlay() {
        (
            NetWork.service.getMyCommentPlay(
                page,
                num
            )
        ).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getCommentPlayResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    /**
     * userId is nullable and is passed to the service unchanged, with no check here.
     */
    override fun getDoyenCommentPlay(userId: Int?) {
        (
            NetWork.service.getDoyenCommentPlay(
                userId,
                page,
                num
            )
        ).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getCommentPlayResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }


}
