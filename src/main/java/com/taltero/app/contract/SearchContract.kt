/*
 * Pairs a presenter running three searches by name (hot, works and auth) with their callbacks;
 * searchHotResult and searchAuthResult both take a SearchAuthBean, while searchWorksResult takes a
 * RecommendBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.RecommendBean
import com.taltero.app.bean.SearchAuthBean

interface SearchContract {
    interface Presenter : IBasePresenter<SearchView> {
        fun searchHot(name: String)
        fun searchWorks(name: String)
        fun searchAuth(name: String)
    }

    interface SearchView : IBaseView {
        fun searchHotResult(bean: SearchAuthBean)
        fun searchWorksResult(bean: RecommendBean)
        fun searchAuthResult(bean: SearchAuthBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
