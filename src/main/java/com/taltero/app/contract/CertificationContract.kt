/*
 * Splits identity certification between a presenter that picks images, uploads them, submits the
 * certification and reads back the stored info, and a view that receives each outcome. Submission
 * takes a prepared RequestBody; the stored info returns as a PersonalInfoBean.
 */
package com.taltero.app.contract

import android.app.Activity
import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.PersonalInfoBean
import okhttp3.RequestBody

interface CertificationContract {
    interface Presenter : IBasePresenter<CertificationView> {
        /**
         * Picking an image needs the Activity; the requestCode is carried through uploadImage to
         * uploadResult, so a view handling several images can match each upload result to its
         * request.
         */
        fun selectImage(activity: Activity, requestCode: Int)

        fun uploadImage(imageUrl: String, requestCode: Int)

        fun authWithPerson(body: RequestBody)

        fun getAuthInfo()
    }

    interface CertificationView : IBaseView {
        fun showToast(content: String)

        fun showException(it: Throwable)

        fun uploadResult(bean: CodeBean, requestCode: Int)

        fun authResult(bean: CodeBean)

        fun getAuthInfoResult(bean: PersonalInfoBean)
    }
}
