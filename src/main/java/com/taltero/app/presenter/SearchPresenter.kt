/*
 * Runs paged name searches for authors and works, plus a short hot list. Each result goes to its
 * own view callback; a non-ok code shows a toast, and a stream error goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.SearchContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class SearchPresenter: BasePresenter<SearchContract.SearchView>(), SearchContract.Presenter {
    /**
     * Current page shared by searchAuth and searchWorks; nothing here advances it, so a caller
     * must set it before asking for a later page.
     */
    var page = 1
    val num = 15

    override fun searchAuth(name: String) {
        NetWork.service.searchAuth(page, num, name)
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.searchAuthResult(it)
            }, {
                mView.showException(it)
            })
    }

    override fun searchWorks(name: String) {
        NetWork.service.searchWorks(page, num, name)
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.searchWorksResult(it)
            }, {
                mView.showException(it)
            })
    }

    override fun searchHot(name: String) {
        // Reuses the author search with a fixed first page of six results, ignoring page and num,
        // and routes the response to searchHotResult.
        NetWork.service.searchAuth(1, 6, name)
            .ioMain()
            .subscribe({
                if (it.code != comm.code_ok) mView.showToast(it.message) else mView.searchHotResult(it)
            }, {
                mView.showException(it)
            })
    }

}
