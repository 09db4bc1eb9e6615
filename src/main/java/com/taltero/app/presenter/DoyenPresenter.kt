/*
 * Backs a user profile screen: it loads the profile, pages through that user's works, and follows
 * or unfollows the user. Each call goes through NetWork.service and passes an ok-coded reply to a
 * matching view callback. Other codes are shown as a toast, and stream errors go to showException.
 * The follow calls send a multipart form with a single id field, while the works query passes
 * page, num and type as plain arguments.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.DoyenContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class DoyenPresenter : BasePresenter<DoyenContract.DoyenView>(), DoyenContract.Presenter {

    /**
     * Starts at 1 and is not advanced here; to fetch later pages of works, a caller changes it
     * before calling getDoyenWorks.
     */
    var page = 1
    val num = 9
    /**
     * The setter is private and nothing in this class assigns it, so works are always requested
     * with type 0.
     */
    var type = 0
        private set

    override fun getDoyen(userId: Int) {
        NetWork.service.getDoyen(userId).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getDoyenResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    override fun getDoyenWorks(userId: Int) {

        (
            NetWork.service.getDoyenWorks(
                page,
                num,
                type,
                userId
            )
        ).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.getDoyenWorksResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    /**
     * Sends the id as a multipart form field named "id"; for id 42 the body carries the text "42".
     */
    override fun follow(id: Int) {
        var body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "id", id.toString()
            ).build()
        NetWork.service.follow(body).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.followResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }

    /**
     * Builds the same one-field form as follow; only the endpoint and the view callback differ.
     */
    override fun cancelFollow(id: Int) {
        var body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "id", id.toString()
            ).build()
        NetWork.service.cancelFollow(body).ioMain().subscribe(Consumer {
            if (it.code != comm.code_ok) {
                mView.showToast(it.message)
            } else {
                mView.cancelFollowResult(it)
            }
        }, Consumer {
            mView.showException(it)
        })
    }


}
