/*
 * Shows either followed users or fans in a paged pull-to-refresh list, with FansPresenter
 * returning each page through getFollowResult or getFansResult. The type is stored in the
 * fragment's arguments and read back on each use, and it picks the adapter and the request at
 * setup, on refresh and on load-more. Refresh sets the presenter's page to 1 and empties the
 * adapter, and load-more raises the page. An optional FocusFansPresenter passed in by the
 * secondary constructor is asked to refresh its counts whenever the user pulls to refresh.
 */
package com.taltero.app.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.FansBean
import com.taltero.app.bean.FollowBean
import com.taltero.app.contract.FansContract
import com.taltero.app.net.comm
import com.taltero.app.presenter.FansPresenter
import com.taltero.app.presenter.FocusFansPresenter
import com.taltero.app.ui.adapter.FansAdapter
import com.taltero.app.ui.adapter.FollowAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_fans.*

class FansFragment() :
    BaseFragment<FansPresenter>(),
    FansContract.FansView {
    // The presenter cannot be kept in arguments: a fragment that the system recreates has none.
    private var mFocusFansPresenter: FocusFansPresenter? = null
    // Re-read from the arguments on every access; requireArguments() throws if the fragment was
    // created without arguments, so the no-argument constructor is only usable once arguments have
    // been set.
    private val mType get() = requireArguments().getInt("type")

    // Stores the type in a Bundle so it survives recreation, while the presenter is only held in a
    // field.
    constructor(type: Int, focusFansPresenter: FocusFansPresenter) : this() {
        mFocusFansPresenter = focusFansPresenter
        arguments = Bundle().apply { putInt("type", type) }
    }

    private val mFollowAdapter: FollowAdapter by lazy {
        FollowAdapter()
    }
    private val mFansAdapter: FansAdapter by lazy {
        FansAdapter()
    }

    override fun initPresenter() {
        mPresenter = FansPresenter()
    }

    // Only the adapter for the current type is attached; the other lazy adapter is never created.
    override fun initView() {
        // 0: followed users, 1: fans
        when (mType) {
            comm.type_focus -> {
                rv_fans.adapter = mFollowAdapter
                rv_fans.layoutManager = LinearLayoutManager(requireContext())
                mPresenter.getFollow()
            }
            comm.type_fans -> {
                // FansAdapter receives the same presenter that loads the list, so its rows can
                // make requests through it.
                mFansAdapter.fansPresenter = mPresenter
                rv_fans.adapter = mFansAdapter
                rv_fans.layoutManager = LinearLayoutManager(requireContext())
                mPresenter.getFans()
            }
        }

        refresh_layout.setOnRefreshListener {
            it.finishRefresh(200)
            mPresenter.page = 1

            // The shared presenter updates the counts alongside the list, so pulling to refresh in
            // either tab updates the totals (a recreated fragment has no presenter and leaves them).
            mFocusFansPresenter?.refreshNumber()
            when (mType) {
                comm.type_focus -> {
                    mFollowAdapter.itemList.clear()
                    // The list is emptied on screen at once, before the first page comes back.
                    mFollowAdapter.notifyDataSetChanged()

                    mPresenter.getFollow()
                }
                comm.type_fans -> {
                    mFansAdapter.itemList.clear()
                    mFansAdapter.notifyDataSetChanged()
                    mPresenter.getFans()
                }
            }
        }

        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(200)
            // No clearing here, so the next page's items are appended after the ones already
            // shown.
            mPresenter.page += 1
            when (mType) {
                comm.type_focus -> {
                    mPresenter.getFollow()
                }
                comm.type_fans -> {
                    mPresenter.getFans()
                }
            }
        }
    }

    override fun getFollowResult(bean: FollowBean) {
        mFollowAdapter.itemList.addAll(bean.data)
        mFollowAdapter.notifyDataSetChanged()
        // An empty page turns load-more off; a later refresh turns it back on only if page 1 has
        // entries. For example, if page 3 comes back empty, pulling up does nothing until a
        // pull-down brings back a non-empty first page.
        refresh_layout.setEnableLoadMore(bean.data.isNotEmpty())
    }

    override fun getFansResult(bean: FansBean) {
        mFansAdapter.itemList.addAll(bean.data)
        mFansAdapter.notifyDataSetChanged()
        refresh_layout.setEnableLoadMore(bean.data.isNotEmpty())
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fans
    }
}
