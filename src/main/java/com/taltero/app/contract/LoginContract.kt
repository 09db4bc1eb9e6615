/*
 * Pairs a presenter for login by a prebuilt RequestBody, sending a phone code, wbLogin and wxLogin
 * with view callbacks for their beans, a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.LoginBean
import com.taltero.app.bean.WxLoginBean

import okhttp3.RequestBody

interface LoginContract {
    interface Presenter : IBasePresenter<LoginView> {
        fun login(body: RequestBody)
        fun sendCode(userPhone: String)
        fun wbLogin(weiboId: String)
        fun wxLogin(code: String)
    }

    interface LoginView : IBaseView {
        fun loginResult(bean: LoginBean)
        fun sendCodeResult(bean: CodeBean)
        /**
         * Besides the LoginBean this callback takes a weiboId, so the view gets the id together
         * with the result.
         */
        fun wbLoginResult(bean: LoginBean, weiboId: String)
        fun wxLoginResult(bean: WxLoginBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
