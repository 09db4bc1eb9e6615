/*
 * Shows comments in a pull-to-refresh list and pages through them with CommentPlayPresenter, whose
 * results come back through getCommentPlayResult. The current page number lives on the presenter:
 * refresh() sets it to 1 and empties the list, and loadMore() raises it by one. The constructor's
 * type decides which request both paths send.
 */
package com.taltero.app.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.DynamicBean
import com.taltero.app.contract.CommentPlayContract
import com.taltero.app.presenter.CommentPlayPresenter
import com.taltero.app.ui.adapter.DoyenCommentAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_dynamic.*

class CommentPlayFragment(private val mType: Int, private val mUserId: Int?) : BaseFragment<CommentPlayPresenter>(),
    CommentPlayContract.CommentPlayView {
    private val mDoyenCommentAdapter: DoyenCommentAdapter by lazy {
        DoyenCommentAdapter()
    }

    override fun initPresenter() {
        mPresenter = CommentPlayPresenter()
    }

    override fun initView() {
        rv_dynamic.adapter = mDoyenCommentAdapter
        rv_dynamic.layoutManager = LinearLayoutManager(requireContext())

        // Requests the first page as soon as the list is set up, so it fills without the user
        // pulling down.
        refresh()

        refresh_layout.setOnRefreshListener {
            // The indicator is scheduled to close after 300 ms before the request is even sent, so
            // it does not wait for the data.
            it.finishRefresh(300)
            refresh()
        }

        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)
            loadMore()
        }
    }

    // Always appends, so a refresh shows only new items only because refresh() cleared the list
    // beforehand.
    override fun getCommentPlayResult(bean: DynamicBean) {
        mDoyenCommentAdapter.itemList.addAll(bean.data.list)
        mDoyenCommentAdapter.notifyDataSetChanged()
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    private fun refresh() {
        mPresenter.page = 1
        mDoyenCommentAdapter.itemList.clear()
        // 2: own comments, 3: comments of the given user
        when (mType) {
            2 -> {
                mPresenter.getMyCommentPlay()
            }
            3 -> {
                mPresenter.getDoyenCommentPlay(mUserId)
            }
        }
    }

    // Keeps existing items and raises the page, e.g. from 1 to 2 on the first pull-up, so the next
    // result extends the list.
    private fun loadMore() {
        mPresenter.page += 1
        when (mType) {
            2 -> {
                mPresenter.getMyCommentPlay()
            }
            3 -> {
                mPresenter.getDoyenCommentPlay(mUserId)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic
    }
}
