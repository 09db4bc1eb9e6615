/*
 * Shows a three-column grid of videos for one word code, loaded page by page through the presenter
 * on view setup, pull-to-refresh and load-more. The word code is passed once to the adapter and is
 * also used for every request. Answers return through getNewsVideoResult, which appends to the
 * adapter's list and decides whether load-more stays on.
 */
package com.taltero.app.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.FilmVideoBean
import com.taltero.app.contract.FilmVideoContract
import com.taltero.app.presenter.FilmVideoPresenter
import com.taltero.app.ui.adapter.FilmVideoAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_film_video.*

class FilmVideoFragment() : BaseFragment<FilmVideoPresenter>(),
    FilmVideoContract.FilmVideoView {
    // The word code is kept in arguments; the pager cannot be, so a fragment that the system
    // recreates has none.
    private var mPager: ViewPager? = null
    // Read from arguments on each access; if the key is missing, the call returns the given
    // default instead of failing. Arguments themselves must exist.
    private val wordCode get() = requireArguments().getString("wordCode", "")

    constructor(pager: ViewPager, wordCode: String) : this() {
        mPager = pager
        arguments = Bundle().apply { putString("wordCode", wordCode) }
    }

    private val mFilmVideoAdapter by lazy { FilmVideoAdapter() }

    override fun initPresenter() {
        mPresenter = FilmVideoPresenter()
    }

    override fun initView() {
        // The adapter receives the word code before it is attached to the grid.
        mFilmVideoAdapter.wordCode = wordCode
        rv_film_video.adapter = mFilmVideoAdapter
        // A vertical grid with three columns.
        rv_film_video.layoutManager =
            GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        mPresenter.getNewsVideoList(wordCode)
        // 下拉刷新
        refresh_layout.setOnRefreshListener {
            it.finishRefresh(300)
            mPresenter.page = 1
            mFilmVideoAdapter.itemList.clear()
            // The grid is redrawn empty at once, and page 1 then fills it through the full-redraw
            // branch.
            mFilmVideoAdapter.notifyDataSetChanged()
            mPresenter.getNewsVideoList(wordCode)
        }
        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)
            // The page is raised before the request, so the presenter asks for the next page.
            mPresenter.page++
            mPresenter.getNewsVideoList(wordCode)
        }
    }

    override fun getNewsVideoResult(bean: FilmVideoBean) {
        val filmVideoList = bean.data
        mFilmVideoAdapter.itemList.addAll(filmVideoList)

        val allListSize = mFilmVideoAdapter.itemList.size
        if (allListSize == 0) {
            fl_none.visibility = View.VISIBLE
        } else {
            fl_none.visibility = View.GONE
            // A later page is announced as an appended range that starts at the previous size, e.g.
            // 9 held plus 9 new inserts 9 at index 9; a first page (after a refresh cleared the
            // list) redraws the whole grid.
            if (allListSize > filmVideoList.size) {
                mFilmVideoAdapter.notifyItemRangeInserted(
                    allListSize - filmVideoList.size,
                    filmVideoList.size
                )
            } else {
                mFilmVideoAdapter.notifyDataSetChanged()
            }
        }
        // A page shorter than the presenter's num ends paging and turns load-more off.
        refresh_layout.setEnableLoadMore(filmVideoList.size >= mPresenter.num)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }

    override fun getLayoutId() = R.layout.fragment_film_video
}
