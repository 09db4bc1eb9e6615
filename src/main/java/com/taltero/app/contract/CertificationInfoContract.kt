/*
 * Splits reading certification info between a presenter with only getAuthInfo and a view receiving
 * the same PersonalInfoBean type that CertificationContract uses.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.PersonalInfoBean

interface CertificationInfoContract {
    interface Presenter : IBasePresenter<CertificationInfoView> {
        fun getAuthInfo()
    }

    interface CertificationInfoView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        fun getAuthInfoResult(bean: PersonalInfoBean)
    }
}
