/*
 * Fetches a page of news items by type and optional user, routing OK results, toast messages and
 * errors to the view.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.LikeCollectArticleContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class LikeCollectArticlePresenter : BasePresenter<LikeCollectArticleContract.LikeCollectArticleView>(), LikeCollectArticleContract.Presenter {

    var page = 1
    /**
     * Page index and size, 9 items per request, read by getNews at call time.
     */
    val num = 9

    override fun getNews(type: Int, userId: Int?) {
        // A null userId is passed through unchanged alongside type, page and num.
        NetWork.service.getNews(type, userId, page, num).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.getNewsResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }
}
