/*
 * Loads a column list for the given id and hands it to the view; a non-ok response code is shown
 * as a toast of its message, and a stream error goes to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.ioMain
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.SceneContract
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm

class ScenePresenter: BasePresenter<SceneContract.SceneView>(), SceneContract.Presenter {
    override fun getCloumnForList(id: Int) {
        NetWork.service.getCloumnForList(id)
            .ioMain()
            .subscribe({
            if (it.code != comm.code_ok) mView.showToast(it.message) else mView.getCloumnResult(it)
        }, {
            mView.showException(it)
        })
    }
}
