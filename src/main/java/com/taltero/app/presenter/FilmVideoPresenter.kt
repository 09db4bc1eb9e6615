/*
 * Fetches a page of videos for a wordCode by posting wordCode, page and num as multipart form
 * fields, then hands the response to the view by its code, or the error to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.FilmVideoContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import okhttp3.MultipartBody

class FilmVideoPresenter : BasePresenter<FilmVideoContract.FilmVideoView>(),FilmVideoContract.Presenter {

    /**
     * Read only when the form is built, so with page 2 and num 9 the request carries "2" and "9".
     */
    var page = 1
    val num = 9


    override fun getNewsVideoList(wordCode: String) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("wordCode", wordCode)
            .addFormDataPart("page", page.toString())
            .addFormDataPart("num", num.toString())
            .build()

        NetWork.service.getNewsVideoList(body).ioMain()
            .subscribe({ bean ->
                when (bean.code) {
                    comm.code_ok -> mView.getNewsVideoResult(bean)
                    else -> mView.showToast(bean.message)
                }
            }, { e ->
                mView.showException(e)
            })
    }

}
