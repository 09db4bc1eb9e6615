/*
 * Shows the comments of one work as a paged list and lets the user reply to or delete comments
 * from its rows. The adapter's reply and delete actions go through two small listeners to the
 * presenter. The presenter answers through getCommentResult, addCommentResult and
 * deleteCommentResult. The presenter's page field is shared state: it is reset to 1 before every
 * fresh load and raised before each next-page load. The first load comes from onResume, not from
 * initView, so each return to this screen refetches page 1 from scratch.
 */
package com.taltero.app.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import com.taltero.app.contract.FilmCommentContract
import com.taltero.app.presenter.FilmCommentPresenter
import com.taltero.app.ui.adapter.FilmCommentAdapter
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_film_comment.*
import okhttp3.RequestBody

class FilmCommentFragment() : BaseFragment<FilmCommentPresenter>(),
    FilmCommentContract.FilmCommentView {
    // The work id is kept in arguments; the pager and the listener cannot be, so a fragment that
    // the system recreates has neither.
    private var mPager: ViewPager? = null
    /**
     * Listener supplied by the host. It is told after a successful delete and also after a
     * successful add. It is separate from mOnDeleteListener, which only forwards delete requests
     * from rows to the presenter.
     */
    private var onDeleteListener: OnDeleteCommentListener? = null
    /**
     * Read from arguments on each access; requireArguments throws if the fragment was built
     * without arguments.
     */
    private val mWorkId get() = requireArguments().getInt("workId")

    constructor(pager: ViewPager, workId: Int, onDeleteListener: OnDeleteCommentListener) : this() {
        mPager = pager
        this.onDeleteListener = onDeleteListener
        arguments = Bundle().apply { putInt("workId", workId) }
    }

    private val mFilmCommentAdapter by lazy { FilmCommentAdapter() }

    private val mOnReplyListener = object : OnReplyListener {
        override fun onReply(body: RequestBody) {
            mPresenter.addComment(body)
        }
    }

    private val mOnDeleteListener = object : OnDeleteListener {
        override fun onDelete(id: Int, replyType: Int) {
            mPresenter.deleteComment(id, replyType)
        }
    }

    override fun initPresenter() {
        mPresenter = FilmCommentPresenter()
    }

    override fun initView() {
        // The adapter needs the work id and both forwarding listeners before it is attached, so
        // its rows' actions reach this presenter.
        mFilmCommentAdapter.topicId = mWorkId
        mFilmCommentAdapter.mOnReplyListener = mOnReplyListener
        mFilmCommentAdapter.mOnDeleteListener = mOnDeleteListener
        rv_film_comment.isNestedScrollingEnabled = false
        rv_film_comment.adapter = mFilmCommentAdapter
        rv_film_comment.layoutManager = LinearLayoutManager(requireContext())
        refresh_layout.setOnRefreshListener {
            it.finishRefresh(300)
            mPresenter.page = 1
            mFilmCommentAdapter.itemList.clear()
            // Unlike the load-more path, refresh notifies at once, so the list is shown empty
            // until page 1 returns.
            mFilmCommentAdapter.notifyDataSetChanged()
            mPresenter.getComment(mWorkId)
        }
        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)
            mPresenter.page++
            mPresenter.getComment(mWorkId)
        }
    }

    override fun getCommentResult(bean: CommentBean) {
        val filmCommentList = bean.data.list
        // Page 1 replaces the list, so two page-1 answers in flight (e.g. two quick resumes) do not
        // both add their rows.
        if (mPresenter.page == 1) mFilmCommentAdapter.itemList.clear()
        mFilmCommentAdapter.itemList.addAll(filmCommentList)

        val allListSize = mFilmCommentAdapter.itemList.size
        if (allListSize == 0) {
            fl_none.visibility = View.VISIBLE
        } else {
            fl_none.visibility = View.GONE

            // With a page size of 10, a second page of 10 makes 20 > 10, so 10 rows are inserted
            // at index 10. A total of num or less is redrawn in full, which covers the first page
            // after a clear.
            if (allListSize > mPresenter.num) {
                mFilmCommentAdapter.notifyItemRangeInserted(
                    allListSize - filmCommentList.size,
                    filmCommentList.size
                )
            } else {
                mFilmCommentAdapter.notifyDataSetChanged()
            }
        }
        // Load-more stays on only while pages come back full.
        refresh_layout.setEnableLoadMore(filmCommentList.size >= mPresenter.num)
    }

    /**
     * The list is not edited in place; it is cleared and refetched from page 1, and then the host
     * is notified.
     */
    override fun addCommentResult(bean: CodeBean) {
        mPresenter.page = 1
        mFilmCommentAdapter.itemList.clear()
        mFilmCommentAdapter.notifyDataSetChanged()
        mPresenter.getComment(mWorkId)
        onDeleteListener?.onDeleteComment()
    }

    override fun deleteCommentResult(bean: CodeBean) {
        onDeleteListener?.onDeleteComment()
        mPresenter.page = 1
        mFilmCommentAdapter.itemList.clear()
        mFilmCommentAdapter.notifyDataSetChanged()
        mPresenter.getComment(mWorkId)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    override fun getLayoutId() = R.layout.fragment_film_comment

    /**
     * Every resume drops the loaded pages and starts again at page 1, which also gives the first
     * load.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.i("FilmCommentFragment onResume")
        mPresenter.page = 1
        mFilmCommentAdapter.itemList.clear()
        mFilmCommentAdapter.notifyDataSetChanged()
        mPresenter.getComment(mWorkId)
    }

    interface OnDeleteCommentListener {
        fun onDeleteComment()
    }

    interface OnReplyListener {
        fun onReply(body: RequestBody)
    }

    interface OnDeleteListener {
        fun onDelete(id: Int, replyType: Int)
    }
}
