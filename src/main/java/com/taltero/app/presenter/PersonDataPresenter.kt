/*
 * Reads and edits the user's profile. It loads personal info, saves an edited profile from a
 * prepared request body, checks a name with the server and uploads an image file. Each call hits
 * NetWork.service once and reports to the PersonDataView. Only comm.code_ok responses reach the
 * result methods; other codes show the message as a toast, and stream errors go to showException.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.PersonDataContract
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonDataPresenter : BasePresenter<PersonDataContract.PersonDataView>(),
        PersonDataContract.Presenter {

    override fun getPersonalInfo() {
        NetWork.service.personalInfo().ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) {
                        mView.showToast(it.message)
                    } else {
                        mView.personalResult(it)
                    }
                }, {
                    mView.showException(it)
                })
    }

    override fun savePersonalInfo(body: RequestBody) {
        // The body is sent as given; this presenter does not build or check the profile fields.
        NetWork.service.savePersonInfo(body).ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) {
                        mView.showToast(it.message)
                    } else {
                        mView.saveResult(it)
                    }
                }, {
                    mView.showException(it)
                })
    }

    override fun checkName(name: String) {
        NetWork.service.checkName(name).ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) {
                        mView.showToast(it.message)
                    } else {
                        mView.checkNameResult(it)
                    }
                }, {
                    mView.showException(it)
                })
    }

    override fun uploadImage(image: String) {
        // image is a local file path; only the file's name and contents are sent, not the full
        // path.
        val file = File(image)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadFile",
                        file.name,
                        RequestBody.create(MediaType.parse("image/*"),
                                file))
                .build()
        NetWork.service.uploadImage(body).ioMain()
                .subscribe({
                    if (it.code != comm.code_ok) {
                        mView.showToast(it.message)
                    } else {
                        mView.uploadResult(it)
                    }
                }, {
                    mView.showException(it)
                })
    }
}
