/*
 * Pairs a presenter with argument-free requests for personal info, a banner and a play list with
 * view callbacks for each bean, a toast text or a Throwable; ApiService's banner and play-list
 * calls need a type or page and num, which these methods do not take.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.BannerBean
import com.taltero.app.bean.MyPlayBean
import com.taltero.app.bean.PersonalInfoBean

interface MineContract {
    interface Presenter : IBasePresenter<MineView> {
        fun getPersonalInfo()
        fun getBanner()
        fun getMyPlayList()
    }

    interface MineView : IBaseView {
        fun personalResult(bean: PersonalInfoBean)
        fun getBannerResult(bean: BannerBean)
        fun getMyPlayListResult(bean: MyPlayBean)
        fun showToast(content: String)
        fun showException(e: Throwable)
    }
}
