/*
 * Splits fans and follow lists between a presenter with two argument-free loads and a view with a
 * separate callback for each.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.FansBean
import com.taltero.app.bean.FollowBean

interface FansContract {
    interface Presenter : IBasePresenter<FansView> {
        fun getFans()
        fun getFollow()
    }

    interface FansView : IBaseView {
        fun getFansResult(fansBean: FansBean)
        /**
         * Follow results come as a FollowBean, distinct from the FansBean of the fans list.
         */
        fun getFollowResult(followBean: FollowBean)

        fun showToast(content: String)

        fun showException(it: Throwable)
    }
}
