/*
 * Splits a doyen's page between a presenter that follows, unfollows and loads the profile and
 * works, all by the same integer id, and a view with a callback per result.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.DoyenBean
import com.taltero.app.bean.DoyenWorksBean

interface DoyenContract {
    interface Presenter : IBasePresenter<DoyenView> {
        fun follow(id: Int)
        fun cancelFollow(id: Int)
        fun getDoyen(id: Int)
        fun getDoyenWorks(id: Int)
    }

    interface DoyenView : IBaseView {
        fun showException(it: Throwable)
        /**
         * Here the toast text is named it, the same name the Throwable gets in showException.
         */
        fun showToast(it: String)

        /**
         * Follow and unfollow both answer with a CodeBean, through separate callbacks.
         */
        fun followResult(followBean: CodeBean)
        fun cancelFollowResult(followBean: CodeBean)

        fun getDoyenResult(doyenBean: DoyenBean)
        fun getDoyenWorksResult(doyenWorksBean: DoyenWorksBean)

    }
}
