/*
 * Splits loading the user's play list between an argument-free presenter call and a view receiving
 * a MyPlayBean.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.MyPlayBean

interface FilmListContract {
    interface Presenter : IBasePresenter<FilmListView> {
        fun getMyPlayList()
    }

    interface FilmListView : IBaseView {
        fun getMyPlayListResult(myPlayBean: MyPlayBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
