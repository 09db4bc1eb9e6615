/*
 * Shows a paged three-column grid of entries fetched by CollectPresenter.getGreatOrCollect for the
 * type held in arguments, and tells an optional listener when the grid is empty. onResume and
 * pull-to-refresh set the presenter's page to 1, clear the adapter and fetch; load-more bumps page
 * and fetches the next page. getGreatOrCollectResult replaces or appends rows according to the
 * current page, then redraws. When no rows remain, it shows the empty view and calls onVideoNull.
 * The same type is also handed to the adapter as its playType.
 */
package com.taltero.app.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.GreatOrCollectBean
import com.taltero.app.contract.CollectContract
import com.taltero.app.presenter.CollectPresenter
import com.taltero.app.ui.adapter.CollectAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_collect_video.*

class CollectVideoFragment() : BaseFragment<CollectPresenter>(), CollectContract.CollectView {
    // The type is kept in arguments; the listener cannot be, so a fragment that the system
    // recreates has none.
    var mOnVideoNullListener: OnVideoNullListener? = null
    // requireArguments throws if the fragment was built with the no-argument constructor and no
    // arguments were set.
    private val mType get() = requireArguments().getInt("type")

    constructor(type: Int, onVideoNullListener: OnVideoNullListener) : this() {
        mOnVideoNullListener = onVideoNullListener
        arguments = Bundle().apply { putInt("type", type) }
    }

    private val mCollectAdapter by lazy {
        CollectAdapter()
    }

    override fun initPresenter() {
        mPresenter = CollectPresenter()
    }

    override fun initView() {

        mCollectAdapter.playType = mType
        rv_my_collect.adapter = mCollectAdapter
        val gridLayoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
        rv_my_collect.layoutManager = gridLayoutManager

        refresh_layout.setOnRefreshListener {
            mPresenter.page = 1
            mCollectAdapter.itemList.clear()
            mCollectAdapter.notifyDataSetChanged()
            mPresenter.getGreatOrCollect(mType)
            // The indicator is ended right after the request is sent, not when the result comes
            // back.
            refresh_layout.finishRefresh(200)
        }
        refresh_layout.setOnLoadMoreListener {
            mPresenter.page = mPresenter.page+1
            mPresenter.getGreatOrCollect(mType)
            refresh_layout.finishLoadMore(200)
        }
    }

    override fun getGreatOrCollectResult(bean: GreatOrCollectBean) {
        // Page 1 replaces the list, so two page-1 answers in flight (e.g. two quick resumes) do not
        // both add their rows.
        if (mPresenter.page == 1) mCollectAdapter.itemList.clear()
        mCollectAdapter.itemList.addAll(bean.data)
        val totalNum = mCollectAdapter.itemList.size
        when (totalNum) {
            0 -> {
                // Fires on every result that leaves the list empty, so an empty page 1 calls it
                // again on each resume.
                mOnVideoNullListener?.onVideoNull()
                fl_none.visibility = View.VISIBLE
            }
            else -> {
                fl_none.visibility = View.GONE
                // Up to one page (num rows) is redrawn in full; past that only the new rows are
                // inserted, e.g. num 12 and a 5-row page 2 give totalNum 17 and insert rows 12 to
                // 16.
                if (totalNum <= mPresenter.num){
                    mCollectAdapter.notifyDataSetChanged()
                } else {
                    mCollectAdapter.notifyItemRangeInserted(totalNum - bean.data.size,bean.data.size)
                }
            }
        }

        // 刷新和加载控制
        refresh_layout.setEnableLoadMore(bean.data.isNotEmpty())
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
        mPresenter.getGreatOrCollect(mType)
    }

    override fun getLayoutId(): Int = R.layout.fragment_collect_video

    interface OnVideoNullListener {
        fun onVideoNull()
    }
}
