/*
 * BaseFragment runs initPresenter before initView, so mPresenter exists when initView calls
 * loadData. initView gives the list its adapter and a two-column staggered grid, and switches off
 * load-more. The three requests answer independently and in no fixed order. Each answer updates
 * only its own part of the adapter: the banner at position 0, specials and albums at 1 and 2, and
 * the feed as a whole.
 */
package com.taltero.app.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.AlbumBean
import com.taltero.app.bean.BannerBean
import com.taltero.app.bean.RecommendBean
import com.taltero.app.contract.RecommendContract
import com.taltero.app.presenter.RecommendPresenter
import com.taltero.app.ui.adapter.RecommendAdapter
import com.taltero.app.util.ToastUtils

/**
 * Home tab "推荐": banner, specials and albums as full-width headers over a two-column staggered
 * feed. The feed has no paging; pulling down reloads all three requests.
 */
class RecommendFragment : BaseFragment<RecommendPresenter>(), RecommendContract.RecommendView {

    /**
     * lazy builds the adapter on first use in initView. The same instance then serves every later
     * result.
     */
    private val mRecommendAdapter by lazy { RecommendAdapter() }

    override fun getLayoutId() = R.layout.fragment_recommend

    override fun initPresenter() {
        mPresenter = RecommendPresenter()
    }

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_recommend)
        recyclerView.adapter = mRecommendAdapter
        // RecommendAdapter casts its header params to the staggered grid's LayoutParams.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The header closes after 300 ms whether or not the three requests have returned.
                // Failures still toast through showException.
                refreshLayout.finishRefresh(300)
                loadData()
            }
        })
        loadData()
    }

    private fun loadData() {
        // The three requests are started one after another but answer independently.
        mPresenter.getBanner()
        mPresenter.getAlbum()
        mPresenter.getRecommend()
    }

    override fun getBannerResult(bean: BannerBean) {
        mRecommendAdapter.bannerList = bean.data
        // Only the banner header at position 0 is redrawn.
        mRecommendAdapter.notifyItemChanged(0)
    }

    override fun getAlbumResult(bean: AlbumBean) {
        mRecommendAdapter.specialList = bean.data.specialList
        mRecommendAdapter.albumList = bean.data.albumList
        // Positions 1 and 2 are the specials and album headers; the feed below is left alone.
        mRecommendAdapter.notifyItemRangeChanged(1, 2)
    }

    override fun getRecommendResult(bean: RecommendBean) {
        // clear and addAll keep the adapter's own list object. notifyDataSetChanged then redraws
        // the headers as well.
        mRecommendAdapter.itemList.clear()
        mRecommendAdapter.itemList.addAll(bean.data)
        mRecommendAdapter.notifyDataSetChanged()
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(throwable: Throwable) {
        ToastUtils.showException(requireContext(), throwable)
    }
}
