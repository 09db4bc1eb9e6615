/*
 * Shows a paged vertical list of articles fetched through LikeCollectArticlePresenter for the type
 * and optional user id held in arguments. onResume and pull-to-refresh set the presenter's page to
 * 1, clear the adapter and request again; load-more bumps page and requests the next one.
 * getNewsResult merges the returned page, picks a full or ranged redraw and shows the empty view
 * when no rows remain. The presenter's page decides whether a result replaces or appends rows, and
 * its num serves as the page size for the redraw and load-more choices.
 */
package com.taltero.app.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.NewsBean
import com.taltero.app.contract.LikeCollectArticleContract
import com.taltero.app.presenter.LikeCollectArticlePresenter
import com.taltero.app.ui.adapter.CollectArticleAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_collect_video.*

class ArticleFragment() :BaseFragment<LikeCollectArticlePresenter>(), LikeCollectArticleContract.LikeCollectArticleView {
    // The values are kept in arguments, so a fragment that the system recreates has them again.
    constructor(type: Int, userId: Int?) : this() {
        arguments = Bundle().apply {
            putInt("type", type)
            userId?.let { putInt("userId", it) }
        }
    }

    // requireArguments throws if the fragment was built with the no-argument constructor and no
    // arguments were set.
    private val mType get() = requireArguments().getInt("type")
    // Null when the constructor got a null userId, since the key is then never stored.
    private val mUserId get() = requireArguments().get("userId") as Int?

    private val mCollectAdapter by lazy {
        CollectArticleAdapter()
    }

    override fun initPresenter() {
        mPresenter = LikeCollectArticlePresenter()
    }

    override fun initView() {

        rv_my_collect.adapter = mCollectAdapter
        rv_my_collect.layoutManager = LinearLayoutManager(requireContext())

        refresh_layout.setOnRefreshListener {
            mPresenter.page = 1
            mCollectAdapter.itemList.clear()
            mCollectAdapter.notifyDataSetChanged()
            mPresenter.getNews(mType,mUserId)
            // The indicator is ended right after the request is sent, not when the result comes
            // back.
            refresh_layout.finishRefresh(200)
        }
        refresh_layout.setOnLoadMoreListener {
            mPresenter.page = mPresenter.page+1
            mPresenter.getNews(mType,mUserId)
            refresh_layout.finishLoadMore(200)
        }
        fl_none.setBackgroundColor(resources.getColor(R.color.color_ef9))
    }

    override fun getNewsResult(bean: NewsBean) {

        val list = bean.data
        // Page 1 replaces the list, so two page-1 answers in flight (e.g. two quick resumes) do not
        // both add their rows.
        if (mPresenter.page == 1) mCollectAdapter.itemList.clear()
        mCollectAdapter.itemList.addAll(list)
        val totalNum = mCollectAdapter.itemList.size
        when (totalNum) {
            0 -> {
                fl_none.visibility = View.VISIBLE
            }
            else -> {
                fl_none.visibility = View.GONE
                // Up to one page (num rows) is redrawn in full; past that only the new rows are
                // inserted, e.g. num 10 and a 4-row page 2 give totalNum 14 and insert rows 10 to
                // 13.
                if (totalNum <= mPresenter.num){
                    mCollectAdapter.notifyDataSetChanged()
                } else {
                    mCollectAdapter.notifyItemRangeInserted(totalNum - list.size,list.size)
                }
            }
        }

        // 刷新和加载控制
        refresh_layout.setEnableLoadMore(list.size >= mPresenter.num)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(),content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(),e)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1, so pages loaded earlier are dropped when the screen
        // comes back.
        mPresenter.page = 1
        mCollectAdapter.itemList.clear()
        mCollectAdapter.notifyDataSetChanged()
        mPresenter.getNews(mType, mUserId)
    }

    override fun getLayoutId(): Int = R.layout.fragment_collect_video
}
