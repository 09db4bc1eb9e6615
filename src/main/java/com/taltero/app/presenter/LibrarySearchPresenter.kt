/*
 * Searches works by name one page at a time, routing OK results, toast messages and stream errors
 * to the view.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.LibrarySearchContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class LibrarySearchPresenter : BasePresenter<LibrarySearchContract.LibrarySearchView>(), LibrarySearchContract.Presenter {

    /**
     * Page index and size 15, read by searchWork each time it is called.
     */
    var page = 1
    val num = 15

    override fun searchWork(workName: String?) {
        // A null workName is forwarded as is, together with the current page and num.
        NetWork.service.searchWork(workName, page, num).ioMain().subscribe({
            when (it.code) {
                comm.code_ok -> mView.searchWorkResult(it)
                else -> mView.showToast(it.message)
            }
        }) {
            mView.showException(it)
        }
    }
}
