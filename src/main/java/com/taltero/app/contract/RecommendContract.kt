/*
 * Pairs a presenter fetching a banner, albums and recommendations with callbacks for BannerBean,
 * AlbumBean and RecommendBean, plus toast and Throwable ones; RecommendBean is also what the works
 * search in SearchContract yields.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.AlbumBean
import com.taltero.app.bean.BannerBean
import com.taltero.app.bean.RecommendBean

interface RecommendContract {
    interface Presenter : IBasePresenter<RecommendView> {
        fun getBanner()
        fun getAlbum()
        fun getRecommend()
    }

    interface RecommendView : IBaseView {
        fun getBannerResult(bean: BannerBean)
        fun getAlbumResult(bean: AlbumBean)
        fun getRecommendResult(bean: RecommendBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
