/*
 * Shows the user's play list as a paged three-column grid backed by one adapter whose item list
 * builds up across pages. initView starts the first fetch and wires pull-to-refresh and load-more,
 * which only change the presenter's page and call getMyPlayList again. The presenter answers
 * through getMyPlayListResult, which appends the results and toggles the empty placeholder.
 */
package com.taltero.app.ui.activity

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.MyPlayBean
import com.taltero.app.contract.FilmListContract
import com.taltero.app.presenter.FilmListPresenter
import com.taltero.app.ui.adapter.MineFilmAdapter
import com.taltero.app.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_film_list.*

/**
 * 我的片单
 */
class FilmListActivity : BaseActivity<FilmListPresenter>(), FilmListContract.FilmListView {

    /**
     * 我的片单适配器
     */
    private val mMineFilmAdapter: MineFilmAdapter by lazy {
        MineFilmAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_film_list
    }

    override fun initPresenter() {
        mPresenter = FilmListPresenter()
    }

    override fun initView() {
        bar_title.text = "我的片单"
        back_btn.setOnClickListener {
            onBackPressed()
        }

        rv_film_list.adapter = mMineFilmAdapter
        rv_film_list.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)

        mPresenter.getMyPlayList()

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The 300 ms finish is scheduled before any response, so the spinner stops on that
                // timer rather than when data arrives.
                refreshLayout.finishRefresh(300)
                mPresenter.page = 1
                // Results are appended, so the list is cleared and the page reset to 1 first;
                // without the clear, page 1 would be added after the old items.
                mMineFilmAdapter.itemList.clear()
                mMineFilmAdapter.notifyDataSetChanged()
                mPresenter.getMyPlayList()
            }
        })

        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(300)
                // After pages 1 and 2 have loaded, the next load-more requests page 3, and its
                // items are added below the existing ones.
                mPresenter.page = mPresenter.page + 1
                mPresenter.getMyPlayList()
            }
        })

    }

    override fun getMyPlayListResult(bean: MyPlayBean) {
        mMineFilmAdapter.itemList.addAll(bean.data.list)
        mMineFilmAdapter.notifyDataSetChanged()

        // The check covers the whole list, not just this page: if page 1 gave 6 items and page 2
        // gives none, the list still holds 6 and the placeholder stays hidden.
        if (mMineFilmAdapter.itemList.isNullOrEmpty()) {
            fl_none.visibility = View.VISIBLE
        } else {
            fl_none.visibility = View.GONE
        }
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

}
