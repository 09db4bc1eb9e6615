/*
 * Declares a presenter and view that add no members to IBasePresenter and IBaseView.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView

interface EmptyContract {
    interface Presenter : IBasePresenter<EmptyView> {

    }

    interface EmptyView : IBaseView {

    }
}
