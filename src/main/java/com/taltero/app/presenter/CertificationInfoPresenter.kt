/*
 * Loads the current auth info for the certification info view: authInfo goes through ioMain and is
 * subscribed, a bean whose code equals comm.code_ok goes to getAuthInfoResult, any other code
 * shows bean.message as a toast, and stream errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.CertificationInfoContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer

/**
 * MVP：Presenter层
 */
class CertificationInfoPresenter : BasePresenter<CertificationInfoContract.CertificationInfoView>(), CertificationInfoContract.Presenter{

    override fun getAuthInfo() {
        NetWork.service.authInfo()
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.getAuthInfoResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

}
