/*
 * Backs the certification form by uploading an image file, submitting a caller-built certification
 * body, and loading existing auth info. Each call sends one request via NetWork.service through
 * ioMain, hands ok-coded beans to the view's result callback, and otherwise shows bean.message or
 * passes the error to showException. uploadImage carries its requestCode through to uploadResult,
 * so the view gets back the same code it passed in.
 */
package com.taltero.app.presenter

import android.app.Activity
import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.CertificationContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * MVP：Presenter层
 */
class CertificationPresenter : BasePresenter<CertificationContract.CertificationView>(), CertificationContract.Presenter{

    override fun selectImage(activity: Activity, requestCode: Int) {
    }

    override fun uploadImage(image: String, requestCode: Int) {
        val file = File(image)

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("uploadFile",file.name,RequestBody.create(MediaType.parse("image/*"),file))
            .build()

        NetWork.service.uploadImage(requestBody)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.uploadResult(bean,requestCode)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }

    override fun authWithPerson(body: RequestBody) {
        NetWork.service.authWithPerson(body)
            .ioMain()
            .subscribe(
                Consumer { bean ->
                    if (bean.code == comm.code_ok) {
                        mView.authResult(bean)
                    }else{
                        mView.showToast(bean.message)
                    }
                },
                Consumer {e ->
                    mView.showException(e)
                }
            )
    }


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
