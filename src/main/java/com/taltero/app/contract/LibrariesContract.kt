/*
 * Pairs a presenter that requests subjects, and works by a nullable tagName, with a view taking
 * the SubjectBean or LibraryBean result, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.LibraryBean
import com.taltero.app.bean.SubjectBean

interface LibrariesContract {
    interface Presenter : IBasePresenter<LibrariesView> {
        fun getSubjectList()
        fun getWorkList(tagName: String?)
    }

    interface LibrariesView : IBaseView {
        fun getSubjectResult(bean: SubjectBean)
        fun getWorkListResult(bean: LibraryBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
