/*
 * Runs the login flows against NetWork.service and reports each outcome to the LoginView: an SMS
 * code request, login with a prepared body, WeChat code login and Weibo login. The phone and body
 * flows pass only comm.code_ok responses to the view and toast the server message otherwise, while
 * every flow sends stream errors to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.App
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.LoginContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import okhttp3.RequestBody

class LoginPresenter : BasePresenter<LoginContract.LoginView>(), LoginContract.Presenter{

    override fun sendCode(userPhone: String) {
        NetWork.service.sendCode(userPhone).ioMain()
            .subscribe({
                if (it.code != comm.code_ok) {
                    mView.showToast(it.message)
                } else {
                    // On success the view receives the response first, and then a fixed
                    // confirmation toast is shown.
                    mView.sendCodeResult(it)
                    mView.showToast("验证码发送成功，请注意查收")
                }
            }, {
                mView.showException(it)
            })
    }

    override fun login(body: RequestBody) {
        NetWork.service.login(body).ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) {
                        mView.showToast(it.message)
                    } else {
                        mView.loginResult(it)
                    }
                }, {
                    mView.showException(it)
                })
    }

    override fun wxLogin(code: String) {
        // Sends the app id held by App along with the client code and the fixed string "APP"; the
        // app secret stays on the server, which exchanges the code.
        NetWork.service.wxLogin(code, App.appId, "APP").ioMain()
                .subscribe({
                    // comm.code_un_bind is handled like success and also reaches wxLoginResult, so
                    // the view, not this presenter, decides how an unbound account goes on.
                    when(it.code){
                        comm.code_ok, comm.code_un_bind -> {
                            mView.wxLoginResult(it)
                        }
                        else -> {
                            mView.showToast(it.message)
                        }
                    }
                }, {
                    mView.showException(it)
                })
    }

    override fun wbLogin(weiboId: String) {
        NetWork.service.wbLogin(weiboId).ioMain()
            .subscribe({
                // There is no response code check here: every response, whatever its code, goes to
                // the view together with the weiboId that was sent.
                mView.wbLoginResult(it, weiboId)
            }, {
                mView.showException(it)
            })
    }
}
