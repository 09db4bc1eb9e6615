/*
 * Runs a two-mode search screen whose mode comes from a popup and is held in mType as an index
 * into mList. In mode 1, typing asks the presenter for suggestions. Pressing search clears the
 * matching list and requests page 1, and load-more raises mPresenter.page and repeats the same
 * request. The presenter answers through the three result callbacks, which fill the adapters and
 * call visibal so that at most one of the four result views shows. mType, mPresenter.page and each
 * adapter's itemList are the state shared between input handling and callbacks.
 */
package com.taltero.app.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.RecommendBean
import com.taltero.app.bean.SearchAuthBean
import com.taltero.app.contract.SearchContract
import com.taltero.app.presenter.SearchPresenter
import com.taltero.app.ui.adapter.DoyenAdapter
import com.taltero.app.ui.adapter.SearchHotAdapter
import com.taltero.app.ui.adapter.SearchWorksAdapter
import com.taltero.app.util.SpacesItemDecoration
import com.taltero.app.util.ToastUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity<SearchPresenter>(), SearchContract.SearchView {

    // initView and the popup's click handler both read mPresenter, so it must be assigned before
    // they run.
    override fun initPresenter() {
        mPresenter = SearchPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    // Order matters: popup positions become mType values, and the hint switch and the search and
    // load-more branches test 0 and 1 against them.
    private val mList = listOf("作品", "达人")
    // 0：作品 1: 达人
    private var mType = 0
    // Holds the time of the last non-empty text change, not of the last request. With keystrokes
    // at 0, 150 and 300 ms after a long pause, only the first one passes the 200 ms gap, so steady
    // fast typing sends one request.
    private var oldTime = 0L

    private val mDoyenAdapter by lazy {
        DoyenAdapter()
    }

    private val mSearchHotAdapter by lazy {
        SearchHotAdapter()
    }

    private val mRecommendAdapter by lazy {
        SearchWorksAdapter()
    }

    override fun initView() {
        val featurePopup = ListPopupWindow(this)
        featurePopup.run {
            setAdapter(ArrayAdapter(this@SearchActivity, android.R.layout.simple_list_item_1, mList))
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            anchorView = ll_top
            isModal = true
            // Picking a mode resets paging to page 1 and changes the hint, but the next request
            // waits for a search action.
            setOnItemClickListener { _, _, position, _ ->
                mType = position
                tv_select.text = mList[position]
                mPresenter.page = 1
                when (position) {
                    0 -> et_search.hint = "输入作品名称"
                    1 -> et_search.hint = "输入达人名称"
                }
                featurePopup.dismiss()
            }
        }

        fl_select.setOnClickListener {
            featurePopup.show()
        }

        // Clearing the field hides every result view, including suggestions and the empty state.
        et_search.setOnContentChangeListener { hasText ->
            if (hasText){
                val currentTimeMillis = System.currentTimeMillis()
                val keyword = et_search.text.toString()

                //限制请求网络200ms间隔,输入字符不少于2个
                if (mType == 1 && keyword.length >= 2 && currentTimeMillis - oldTime > 200) {
                    mPresenter.searchHot(keyword)
                }
                oldTime = currentTimeMillis
            }else{
                visibal(0)
            }
        }

        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The soft keyboard's search action can arrive with a null event, so the key-code
                // test only covers a hardware Enter. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    hindeKeyboard(et_search)
                    search()
                    return true
                }
                return false
            }
        })

        tv_cancel.setOnClickListener {
            onBackPressed()
        }

        // The suggestion adapter shares this presenter and therefore the same page counter that
        // searchAuthResult checks.
        mSearchHotAdapter.presenter = mPresenter
        rv_search_hot.adapter = mSearchHotAdapter
        rv_search_hot.layoutManager = LinearLayoutManager(this@SearchActivity)

        rv_works.adapter = mRecommendAdapter
        rv_works.setHasFixedSize(true)

        // Works show in a two-column vertical staggered grid, with spacing applied by
        // SpacesItemDecoration.
        rv_works.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_works.addItemDecoration(SpacesItemDecoration(10))

        rv_doyen.adapter = mDoyenAdapter
        rv_doyen.layoutManager = LinearLayoutManager(this@SearchActivity)

        // Nothing is shown until the user types or searches.
        visibal(0)

        // 上拉加载更多
        refresh_layout.setOnLoadMoreListener {
            // The footer is closed after a fixed delay rather than when the response arrives.
            it.finishLoadMore(500)
            loadMore()
        }
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        // The attributes are assigned back to the window so the changed alpha takes effect.
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }

    // 开始搜索
    private fun search() {
        val content = et_search.text.toString()
        // Empty input stops here, before the page counter or any list is touched.
        if (content.isEmpty()) {
            showToast("请输入要搜索的内容")
            return
        }
        // A previous short page may have turned load-more off, so a new search turns it back on.
        refresh_layout.setEnableLoadMore(true)
        // A new search starts again at page 1.
        mPresenter.page = 1
        when (mType) {
            0 -> {
                // The list is cleared because searchWorksResult only appends.
                mRecommendAdapter.itemList.clear()
                mRecommendAdapter.notifyDataSetChanged()
                mPresenter.searchWorks(et_search.text.toString())
            }
            1 -> {
                mDoyenAdapter.itemList.clear()
                mDoyenAdapter.notifyDataSetChanged()
                mPresenter.searchAuth(et_search.text.toString())
            }
        }
    }

    // Keeps the current mode and keyword and fetches the next page, appending through the result
    // callbacks.
    private fun loadMore() {
        val content = et_search.text.toString()
        if (content.isEmpty()) {
            showToast("请输入要搜索的内容")
            return
        }
        // The page is raised before the request, so the callbacks see the new page number.
        mPresenter.page += 1
        when (mType) {
            0 -> {
                mPresenter.searchWorks(et_search.text.toString())
            }
            1 -> {
                mPresenter.searchAuth(et_search.text.toString())
            }
        }
    }

    // 0：全部隐藏，其他：只显示该id对应的控件
    private fun visibal(id: Int) {
        // The argument is either 0 or a view id. Each branch sets all four views, and any other
        // value leaves their visibility unchanged.
        when (id) {
            0 -> {
                rv_search_hot.visibility = View.GONE
                rv_works.visibility = View.GONE
                rv_doyen.visibility = View.GONE
                fl_none.visibility = View.GONE
            }
            R.id.rv_search_hot -> {
                rv_search_hot.visibility = View.VISIBLE
                rv_works.visibility = View.GONE
                rv_doyen.visibility = View.GONE
                fl_none.visibility = View.GONE
            }
            R.id.rv_works -> {
                rv_search_hot.visibility = View.GONE
                rv_works.visibility = View.VISIBLE
                rv_doyen.visibility = View.GONE
                fl_none.visibility = View.GONE
            }
            R.id.rv_doyen -> {
                rv_search_hot.visibility = View.GONE
                rv_works.visibility = View.GONE
                rv_doyen.visibility = View.VISIBLE
                fl_none.visibility = View.GONE
            }
            R.id.fl_none -> {
                rv_search_hot.visibility = View.GONE
                rv_works.visibility = View.GONE
                rv_doyen.visibility = View.GONE
                fl_none.visibility = View.VISIBLE
            }
        }
    }

    override fun searchAuthResult(bean: SearchAuthBean) {
        // A first page replaces the list: a tapped suggestion does not go through search().
        if (mPresenter.page == 1) mDoyenAdapter.itemList.clear()
        mDoyenAdapter.itemList.addAll(bean.data)
        mDoyenAdapter.notifyDataSetChanged()

        // Load-more stays on only when a full page came back. With num 10 and 7 results it turns
        // off.
        refresh_layout.setEnableLoadMore(bean.data.size >= mPresenter.num)
        if (mDoyenAdapter.itemList.isNotEmpty()) {
            visibal(R.id.rv_doyen)
        } else {
            tv_none.text = "暂无此达人"
            visibal(R.id.fl_none)
        }
    }

    override fun searchHotResult(bean: SearchAuthBean) {
        // Suggestions replace the whole list instead of being appended and take over the result
        // area.
        visibal(R.id.rv_search_hot)
        mSearchHotAdapter.itemList = bean.data
        mSearchHotAdapter.notifyDataSetChanged()
    }

    override fun searchWorksResult(bean: RecommendBean) {
        val data = bean.data
        // New works are always appended, so a fresh search depends on search() having cleared the
        // list first.
        mRecommendAdapter.itemList.addAll(data)

        val totalSize = mRecommendAdapter.itemList.size
        refresh_layout.setEnableLoadMore(bean.data.size >= mPresenter.num)

        // An empty list after the append shows the empty state, even on a later page.
        if (totalSize == 0) {
            tv_none.text = "暂无此作品"
            visibal(R.id.fl_none)
        } else {
            visibal(R.id.rv_works)
            // totalSize is taken after addAll, so it already counts the new page. If it exceeds one
            // full page, an earlier page is already shown and only the new range is announced.
            // With num = 10 and a second page of 10, totalSize is 20 and the insert starts at
            // position 10.
            if (totalSize > mPresenter.num) {
                mRecommendAdapter.notifyItemRangeInserted(totalSize - data.size, data.size)
            } else {
                mRecommendAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showToast(content: String) {
        // Presenter messages and local validation prompts both appear as short toasts.
        ToastUtils.showShort(this@SearchActivity, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this@SearchActivity, e)
    }
}
