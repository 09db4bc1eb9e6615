/*
 * Pairs a presenter fetching personal info, interaction counts and works with callbacks for
 * PersonalInfoBean, InteractNumberBean and MyWorksBean, plus toast and Throwable ones;
 * ApiService.getMyWorks needs page, num and type, which getMyWorks here does not take.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.InteractNumberBean
import com.taltero.app.bean.MyWorksBean
import com.taltero.app.bean.PersonalInfoBean

interface PersonPageContract {
    interface Presenter : IBasePresenter<PersonPageView> {
        fun getPersonalInfo()
        fun getInteractNumber()
        fun getMyWorks()
    }

    interface PersonPageView : IBaseView {
        fun personalResult(bean: PersonalInfoBean)
        fun interactNumberResult(bean: InteractNumberBean)
        fun myWorksResult(bean: MyWorksBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
