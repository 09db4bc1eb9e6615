/*
 * Shows a paged list of news articles for one word code, fetched through the presenter when the
 * view is set up, on pull-to-refresh and on load-more. Refresh sets the presenter's page back to 1
 * and empties the adapter, and load-more raises the page. Each answer comes back through
 * getNewsArticleResult, which appends rows, shows or hides the empty view and decides whether
 * another page may exist.
 */
package com.taltero.app.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.NewsBean
import com.taltero.app.contract.FilmArticleContract
import com.taltero.app.presenter.FilmArticlePresenter
import com.taltero.app.ui.adapter.FilmArticleAdapter
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_film_article.*

class FilmArticleFragment(
    pager: ViewPager,
    wordCode: String,
) : BaseFragment<FilmArticlePresenter>(),
    FilmArticleContract.FilmArticleView {
    private val mWordCode = wordCode
    private val mPager = pager
    // Made on first use; its itemList is the only store of rows, and a refresh is the only thing
    // that clears it.
    private val mFilmArticleAdapter by lazy { FilmArticleAdapter() }

    override fun initPresenter() {
        mPresenter = FilmArticlePresenter()
    }

    override fun initView() {
        rv_film_article.isNestedScrollingEnabled = false
        rv_film_article.adapter = mFilmArticleAdapter
        rv_film_article.layoutManager = LinearLayoutManager(requireContext())
        mPresenter.getNewsArticleList(mWordCode)
        // 下拉刷新
        refresh_layout.setOnRefreshListener {
            // The list is emptied without a notify here; the redraw happens when page 1 returns
            // and takes the full-refresh branch below.
            it.finishRefresh(300)
            mPresenter.page = 1
            mFilmArticleAdapter.itemList.clear()
            mPresenter.getNewsArticleList(mWordCode)
        }
        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)
            // The page is raised before the request, so the presenter asks for the next page.
            mPresenter.page++
            mPresenter.getNewsArticleList(mWordCode)
        }
    }

    override fun getNewsArticleResult(bean: NewsBean) {
        val filmArticleList = bean.data
        mFilmArticleAdapter.itemList.addAll(filmArticleList)

        val allListSize = mFilmArticleAdapter.itemList.size
        if (allListSize == 0) {
            fl_none.visibility = View.VISIBLE
        } else {
            fl_none.visibility = View.GONE
            // If the list grew, only the new range is announced: 10 held plus 10 new makes 20, so
            // 10 rows are inserted at index 10. If the list was empty, the total equals the new
            // count and the whole list is redrawn.
            if (allListSize > filmArticleList.size) {
                mFilmArticleAdapter.notifyItemRangeInserted(
                    allListSize - filmArticleList.size,
                    filmArticleList.size
                )
            } else {
                mFilmArticleAdapter.notifyDataSetChanged()
            }
        }
        // A page shorter than the presenter's num is taken as the last page, which turns load-more
        // off.
        refresh_layout.setEnableLoadMore(filmArticleList.size >= mPresenter.num)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    override fun getLayoutId() = R.layout.fragment_film_article

    override fun onResume() {
        super.onResume()
        LogUtil.i("FilmArticleFragment onResume")
    }
}
