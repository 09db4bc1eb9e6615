/*
 * Loads an unpaged subject list and a paged work list for a library screen, sending OK results to
 * the view, other codes as toasts and stream errors to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.LibrariesContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class LibrariesPresenter : BasePresenter<LibrariesContract.LibrariesView>(), LibrariesContract.Presenter {

    /**
     * Page index and size 12, used only by getWorkList and read at call time.
     */
    var page = 1
    val num = 12

    override fun getSubjectList() {
        NetWork.service.getSubjectList().ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.getSubjectResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }

    override fun getWorkList(tagName: String?) {
        // The first argument is always null here, and a null tagName is passed through unchanged.
        NetWork.service.getWorkList(null, tagName, page, num).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.getWorkListResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }
}
