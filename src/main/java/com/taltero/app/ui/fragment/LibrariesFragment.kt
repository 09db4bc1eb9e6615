/*
 * Shows a horizontal list of subject tags above a three-column grid of works, both filled by
 * LibrariesPresenter through getSubjectResult and getWorkListResult. Choosing a tag, pulling to
 * refresh and loading more all work through mPresenter.page and mTagName. The first two reset the
 * page to 1 and empty the grid before asking again, while load more only raises the page. Because
 * each work result is appended to the grid list, that clearing step is what makes a new tag or a
 * refresh replace the old rows.
 */
package com.taltero.app.ui.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltero.app.R
import com.taltero.app.base.BaseFragment
import com.taltero.app.bean.LibraryBean
import com.taltero.app.bean.SubjectBean
import com.taltero.app.bean.SubjectData
import com.taltero.app.contract.LibrariesContract
import com.taltero.app.presenter.LibrariesPresenter
import com.taltero.app.ui.activity.LibrarySearchActivity
import com.taltero.app.ui.adapter.LibraryResultAdapter
import com.taltero.app.ui.adapter.LibraryTypeAdapter
import com.taltero.app.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_libraries.*

class LibrariesFragment : BaseFragment<LibrariesPresenter>(), LibrariesContract.LibrariesView {

    private val mLibraryTypeAdapter by lazy { LibraryTypeAdapter() }
    private val mLibraryResultAdapter by lazy { LibraryResultAdapter() }
    // Last chosen tag, reused by refresh and load more; it stays null until a tag is picked,
    // matching the first unfiltered request.
    private var mTagName : String?=null

    override fun initPresenter() {
        mPresenter = LibrariesPresenter()
    }

    override fun initView() {
        // Both requests start here; their results come back later through the two result methods
        // below.
        mPresenter.getSubjectList()
        mPresenter.getWorkList(null)

        mLibraryTypeAdapter.mOnTypeSelectListener = (object : LibraryTypeAdapter.OnTypeSelectListener {
            override fun onTypeSelect(content: String?) {
                mTagName = content
                mPresenter.page = 1
                mLibraryResultAdapter.itemList.clear()
                mPresenter.getWorkList(content)
            }
        })
        rv_type.adapter = mLibraryTypeAdapter
        rv_type.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        rv_libraries.adapter = mLibraryResultAdapter
        rv_libraries.layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)

        fl_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireContext().startActivity(Intent(requireContext(), LibrarySearchActivity::class.java))
            }
        })

        /**
         * 刷新和加载更多
         */
        refresh_layout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The refresh animation is closed after 300 ms without waiting for the request to
                // finish.
                refreshLayout.finishRefresh(300)
                mPresenter.page = 1
                mLibraryResultAdapter.itemList.clear()
                mPresenter.getWorkList(mTagName)
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(300)
                // The next page is appended to the rows already shown, since itemList is not
                // cleared here.
                mPresenter.page += 1
                mPresenter.getWorkList(mTagName)
            }
        })


    }

    override fun getSubjectResult(bean: SubjectBean) {
        mLibraryTypeAdapter.itemList.clear()
        // An entry with id 0 is put first, ahead of the subjects from the server.
        mLibraryTypeAdapter.itemList.add(SubjectData(0,"全部类型"))
        mLibraryTypeAdapter.itemList.addAll(bean.data)
        mLibraryTypeAdapter.notifyDataSetChanged()
    }

    override fun getWorkListResult(bean: LibraryBean) {
        val newData = bean.data.list
        mLibraryResultAdapter.itemList.addAll(newData)

        val allListSize = mLibraryResultAdapter.itemList.size
        // An empty list after appending means the grid has no rows at all, so the placeholder is
        // shown.
        if (allListSize == 0){
            fl_none.visibility = View.VISIBLE
        }else{
            fl_none.visibility = View.GONE

            // 不超过一页时整体刷新，否则只通知新插入的条目
            if (allListSize <= mPresenter.num) {
                mLibraryResultAdapter.notifyDataSetChanged()
            }else {
                // Example with num 20: 20 rows shown plus 20 new gives 40, so rows 20 to 39 are
                // reported as inserted.
                mLibraryResultAdapter.notifyItemRangeInserted(allListSize - newData.size, newData.size)
            }
        }
        // 数据不足一页时关闭加载更多，避免一直转圈
        refresh_layout.setEnableLoadMore(newData.size >= mPresenter.num)
    }

    override fun getLayoutId() = R.layout.fragment_libraries

    override fun showToast(content: String) {
        ToastUtils.showShort(requireContext(), content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(requireContext(), e)
    }
}
