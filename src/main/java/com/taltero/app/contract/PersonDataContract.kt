/*
 * Pairs a presenter that loads personal info, uploads an image given as a String, checks a name
 * and saves edits sent as a RequestBody with one view callback per request, plus toast and
 * Throwable callbacks.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CheckNameBean
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.PersonalInfoBean

import okhttp3.RequestBody

interface PersonDataContract {
    interface Presenter : IBasePresenter<PersonDataView> {
        fun getPersonalInfo()
        fun uploadImage(image: String)
        fun checkName(name: String)
        fun savePersonalInfo(body: RequestBody)
    }

    interface PersonDataView : IBaseView {
        fun personalResult(bean: PersonalInfoBean)
        /**
         * uploadResult and saveResult both take a CodeBean.
         */
        fun uploadResult(bean: CodeBean)
        fun checkNameResult(bean: CheckNameBean)
        fun saveResult(bean: CodeBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
