/*
 * Pairs a presenter fetching works by playType and userId with a view that receives a plain List
 * of MyWorksList rather than a wrapper bean, plus toast and Throwable callbacks.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.MyWorksList

interface WorkVideoContract {
    interface Presenter : IBasePresenter<WorkVideoView> {
        fun getWorks(playType: Int, userId: Int)
    }

    interface WorkVideoView : IBaseView {
        fun getWorksResult(list: List<MyWorksList>)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
