/*
 * Displays the hot-activities screen with a title and back button. The list gets an adapter and a
 * vertical layout, but initView then hides it and shows the empty placeholder without loading any
 * data.
 */
package com.taltero.app.ui.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.ui.adapter.HotActivityAdapter
import kotlinx.android.synthetic.main.activity_hot.*

/**
 * 热门活动
 */
class HotActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {

    // 热门活动适配器
    private val mHotActivityAdapter: HotActivityAdapter by lazy {
        HotActivityAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hot
    }

    // No presenter is created here, and nothing in this activity calls one.
    override fun initPresenter() {
    }

    override fun initView() {
        bar_title.text = "热门活动"
        back_btn.setOnClickListener {
            onBackPressed()
        }
        rv_hot.adapter = mHotActivityAdapter
        rv_hot.layoutManager = LinearLayoutManager(this)

        rv_hot.visibility = View.GONE
        ll_none.visibility = View.VISIBLE

    }

}
