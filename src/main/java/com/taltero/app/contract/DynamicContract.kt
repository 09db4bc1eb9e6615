/*
 * Splits dynamic loading between a presenter for the user's own or a doyen's dynamics and a view
 * receiving either as a DynamicBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.DynamicBean

interface DynamicContract {
    interface Presenter : IBasePresenter<DynamicView> {
        fun getMyDynamic()

        /**
         * The id is nullable; both loads report through getDynamicResult.
         */
        fun getDoyenDynamic(id: Int?)
    }

    interface DynamicView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        fun getDynamicResult(bean: DynamicBean)
    }
}
