/*
 * Inflates the fragment_level layout with an EmptyPresenter attached; its initView sets up
 * nothing, leaving the screen to what the layout defines.
 */
package com.taltero.app.ui.fragment

import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.contract.EmptyContract
import com.taltero.app.presenter.EmptyPresenter

class LevelFragment : BaseFragment<EmptyPresenter>(), EmptyContract.EmptyView {

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun getLayoutId() = R.layout.fragment_level

    override fun initView() {
    }
}
