/*
 * Runs a keyword search screen. search() stores the keyword, resets the presenter's page to 1,
 * clears the list and asks the presenter for results, which come back through searchWorkResult and
 * are appended. Pull-to-refresh reruns search(), while load-more advances the page and reuses the
 * stored keyword.
 */
package com.taltero.app.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.SearchWorkBean
import com.taltero.app.contract.LibrarySearchContract
import com.taltero.app.presenter.LibrarySearchPresenter
import com.taltero.app.ui.adapter.LibrarySearchAdapter
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.activity_library_search.*

/**
 *搜索页面
 */
class LibrarySearchActivity : BaseActivity<LibrarySearchPresenter>(), LibrarySearchContract.LibrarySearchView {

    override fun getLayoutId(): Int {
        return R.layout.activity_library_search
    }

    override fun initPresenter() {
        mPresenter = LibrarySearchPresenter()
    }


    override fun initView() {
        fl_back.setOnClickListener { onBackPressed() }
        //键盘搜索栏检验
        et_search.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                //隐藏键盘
                hindeKeyboard(et_search)
                //搜索
                search()
                // Returning true marks the editor action as consumed.
                true
            } else {
                false
            }
        }
        tv_search.setOnClickListener {
            hindeKeyboard(et_search)
            //搜索
            search()
        }
        rv_library_search.adapter = mLibrarySearchAdapter
        rv_library_search.layoutManager = LinearLayoutManager(this)
        // Refresh reads the field's current text, so an emptied field shows the toast and leaves
        // the old list in place.
        refresh_layout.setOnRefreshListener {
            it.finishRefresh(300)//300  回弹延时
            search()
        }
        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(300)//300  回弹延时
            // The page is advanced before the request, for the keyword that filled the list.
            mPresenter.page += 1
            mPresenter.searchWork(mKey)
        }
    }

    override fun searchWorkResult(bean: SearchWorkBean) {
        // Rows are appended, not replaced, so page 2 adds to page 1's rows; a new search only
        // starts fresh because search() clears the list first.
        mLibrarySearchAdapter.itemList.addAll(bean.data.list)
        mLibrarySearchAdapter.notifyDataSetChanged()
        if (mLibrarySearchAdapter.itemList.isNullOrEmpty()) {
            fl_none.visibility = View.VISIBLE
        } else {
            fl_none.visibility = View.GONE
        }
        // With num at 10, a page of 7 rows turns load-more off, while a full page of 10 keeps it
        // on even if the next page is empty.
        refresh_layout.setEnableLoadMore(
            if (bean.data.list.size < mPresenter.num) {
                false
            } else true
        )
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    private val mLibrarySearchAdapter by lazy { LibrarySearchAdapter() }
    // Keyword of the last accepted search, empty until then; load-more uses it so later edits to
    // the field do not change paging.
    private var mKey = ""


    private fun search() {
        val key = et_search.text.toString()
        if (key.isEmpty()) {
            showToast("请输入要搜索的内容")
            return
        }
        mKey = key
        //重置页数
        mPresenter.page = 1
        //清空原始数据
        mLibrarySearchAdapter.itemList.clear()
        mLibrarySearchAdapter.notifyDataSetChanged()
        mPresenter.searchWork(et_search.text.toString())
    }


}
