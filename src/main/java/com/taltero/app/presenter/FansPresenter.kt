/*
 * Lists the accounts the user follows and the user's fans, 15 per page, through two independent
 * requests that share one page counter. Replies with comm.code_ok reach getFollowResult or
 * getFansResult; other codes show the message as a toast, and errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FansContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

class FansPresenter : BasePresenter<FansContract.FansView>(), FansContract.Presenter {

    /**
     * One counter serves both lists, so switching between follow and fans keeps whatever page was
     * last set.
     */
    var page = 1
    val num = 15

    override fun getFollow() {
        NetWork.service.getFollow(page, num).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getFollowResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    override fun getFans() {

        NetWork.service.getFans(page, num).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getFansResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }


}
