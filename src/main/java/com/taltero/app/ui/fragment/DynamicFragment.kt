/*
 * Shows dynamics in a pull-to-refresh list and pages through them with DynamicPresenter, whose
 * results come back through getDynamicResult. refresh() sets the presenter's page to 1 and clears
 * the adapter's items, and loadMore() raises the page by one. Each result is appended, and the
 * constructor's type picks the request both paths send.
 */
package com.taltero.app.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.DynamicBean
import com.taltero.app.contract.DynamicContract
import com.taltero.app.presenter.DynamicPresenter
import com.taltero.app.ui.adapter.DynamicAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_dynamic.*

class DynamicFragment(private val mType: Int, private val mUserId: Int?) : BaseFragment<DynamicPresenter>(),
    DynamicContract.DynamicView {
    private val mDynamicAdapter: DynamicAdapter by lazy {
        DynamicAdapter()
    }

    override fun initPresenter() {
        mPresenter = DynamicPresenter()
    }

    override fun initView() {
        rv_dynamic.adapter = mDynamicAdapter
        rv_dynamic.layoutManager = LinearLayoutManager(requireContext())

        // First page is requested straight after the list is wired, with no user action.
        refresh()

        refresh_layout.setOnRefreshListener {
            // Closing is timed at 300 ms and is called before refresh(), so it does not depend on
            // the request finishing.
            it.finishRefresh(300)
            refresh()
        }

        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)
            loadMore()
        }
    }

    // Adds the page to what is already shown; replacing the list on refresh comes from the clear
    // in refresh(), not from here.
    override fun getDynamicResult(bean: DynamicBean) {
        mDynamicAdapter.itemList.addAll(bean.data.list)
        mDynamicAdapter.notifyDataSetChanged()
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    private fun refresh() {
        mPresenter.page = 1
        // Any type other than 2 or 3 sends no request, so the list stays empty.
        mDynamicAdapter.itemList.clear()
        // 2: own dynamics, 3: dynamics of the given user
        when (mType) {
            2 -> {
                mPresenter.getMyDynamic()
            }
            3 -> {
                mPresenter.getDoyenDynamic(mUserId)
            }
        }
    }

    private fun loadMore() {
        // No clearing here: after two pull-ups from a fresh load the page is 3, and its items
        // follow those of pages 1 and 2.
        mPresenter.page += 1
        when (mType) {
            2 -> {
                mPresenter.getMyDynamic()
            }
            3 -> {
                mPresenter.getDoyenDynamic(mUserId)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic
    }
}
