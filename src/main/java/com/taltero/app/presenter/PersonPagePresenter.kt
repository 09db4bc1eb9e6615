/*
 * Loads the personal page's profile and interaction count from NetWork.service and reports them to
 * the PersonPageView.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.PersonPageContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class PersonPagePresenter : BasePresenter<PersonPageContract.PersonPageView>(), PersonPageContract.Presenter {

    /**
     * Uses the same personalInfo request as the Mine and profile-editing presenters; only a
     * comm.code_ok response reaches personalResult, and any other code shows the server message as
     * a toast.
     */
    override fun getPersonalInfo() {
        NetWork.service.personalInfo().ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.personalResult(it)
                }
            }, {
                mView.showException(it)
            })
    }

    override fun getMyWorks() {
    }

    override fun getInteractNumber() {
        // The interaction count request takes no arguments; errors from the stream go to
        // showException rather than to a toast.
        NetWork.service.getInteractNumber().ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    mView.interactNumberResult(it)
                }
            }, {
                mView.showException(it)
            })
    }
}
