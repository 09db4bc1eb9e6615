/*
 * Fetches banners, recommendations and albums for the recommend view. Each method sends one
 * request through NetWork.service, applies ioMain, and subscribes: a response with a code other
 * than comm.code_ok becomes a toast of its message, any other goes to the matching view callback,
 * and a stream error goes to showException. The three calls share no state.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.RecommendContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class RecommendPresenter: BasePresenter<RecommendContract.RecommendView>(), RecommendContract.Presenter {
    override fun getBanner() {
        NetWork.service.getBanner(2)
            .ioMain()
            .subscribe({
           // The whole response object is handed to the view, not just its data.
           if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getBannerResult(it)
        }, {
            mView.showException(it)
        })
    }

    override fun getRecommend() {
        NetWork.service.getRecommend()
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getRecommendResult(it)
            }, {
                mView.showException(it)
            })
    }

    override fun getAlbum() {
        NetWork.service.getAlbum()
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getAlbumResult(it)
            }, {
                mView.showException(it)
            })
    }
}
