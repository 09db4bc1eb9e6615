/*
 * Splits interaction counts between a presenter with an initial load and a refresh, and a view
 * with a callback for each.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.InteractNumberBean

interface FocusFansContract {
    interface Presenter : IBasePresenter<FocusFansView> {
        fun getInteractNumber()

        fun refreshNumber()
    }

    interface FocusFansView : IBaseView {
        fun getNumberResult(numberBean: InteractNumberBean)

        /**
         * Refresh returns the same InteractNumberBean type but through its own callback, so a view
         * can handle it apart from the first load.
         */
        fun refreshNumberResult(numberBean: InteractNumberBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
