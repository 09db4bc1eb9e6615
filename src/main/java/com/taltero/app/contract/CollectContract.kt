package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.GreatOrCollectBean

/**
 * Lists liked or collected items; the type argument is passed straight to the presenter.
 */
interface CollectContract {
    interface Presenter : IBasePresenter<CollectView> {
        fun getGreatOrCollect(type: Int)
    }

    interface CollectView : IBaseView {
        fun showToast(content:String)
        fun showException(it:Throwable)

        /**
         * The result bean is nullable and may be absent.
         */
        fun getGreatOrCollectResult(greatOrCollectBean:GreatOrCollectBean)
    }
}
