/*
 * Pairs a presenter requesting the list under one Int id with a view taking its ColumnForListBean,
 * a toast text or a Throwable.
 */
package com.taltero.app.contract

import com.taltero.app.base.IBasePresenter
import com.taltero.app.base.IBaseView
import com.taltero.app.bean.ColumnForListBean

interface SceneContract {
    interface Presenter : IBasePresenter<SceneView> {
        fun getCloumnForList(id: Int)
    }

    interface SceneView : IBaseView {
        fun getCloumnResult(bean: ColumnForListBean)
        fun showToast(content: String)
        fun showException(throwable: Throwable)
    }
}
