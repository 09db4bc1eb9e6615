/*
 * Pairs a presenter that searches works by a nullable name with a view taking the SearchWorkBean
 * result, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.SearchWorkBean

interface LibrarySearchContract {
    interface Presenter : IBasePresenter<LibrarySearchView> {
        fun searchWork(workName: String?)
    }

    interface LibrarySearchView : IBaseView {
        fun searchWorkResult(bean: SearchWorkBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
