/*
 * Requests a page of news articles for a word code, sending wordCode, page and num together as one
 * multipart form rather than as separate arguments. An ok-coded reply goes to
 * getNewsArticleResult, other codes become a toast, and errors reach showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FilmArticleContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class FilmArticlePresenter : BasePresenter<FilmArticleContract.FilmArticleView>(),
        FilmArticleContract.Presenter {

    /**
     * Not advanced here; a caller changes it before calling getNewsArticleList to get the next 10
     * articles.
     */
    var page = 1
    val num = 10

    override fun getNewsArticleList(wordCode: String) {
        // Numbers are sent as text parts: with page 1 and num 10 the form holds "1" and "10".
        var body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "wordCode", wordCode
                ).addFormDataPart(
                        "page", page.toString()
                ).addFormDataPart(
                        "num", num.toString()
                ).build()

        NetWork.service.getNewsArticleList(body).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message);
            } else {
                mView.getNewsArticleResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

}
