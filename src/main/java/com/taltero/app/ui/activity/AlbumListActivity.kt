/*
 * Lists albums in a two-column grid. The back row closes the screen, and the album list is
 * requested once when the view is set up. The presenter's result then replaces the adapter's
 * items.
 */
package com.taltero.app.ui.activity

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.AlbumBean
import com.taltero.app.contract.AlbumListContract
import com.taltero.app.presenter.AlbumListPresenter
import com.taltero.app.ui.adapter.AlbumAdapter
import com.taltero.app.util.ToastUtils

class AlbumListActivity : BaseActivity<AlbumListPresenter>(), AlbumListContract.AlbumListView {

    private val mAlbumAdapter by lazy { AlbumAdapter() }

    override fun initPresenter() {
        mPresenter = AlbumListPresenter()
    }

    override fun initView() {
        findViewById<TextView>(R.id.bar_title).text = "专题列表"
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rv_album).adapter = mAlbumAdapter
        // Two spans, vertical and not reversed, so albums fill left to right, two per row.
        findViewById<RecyclerView>(R.id.rv_album).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)

        // Fetched only here and not on resume, so coming back to this screen does not refresh the
        // list.
        mPresenter.getAlbum()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_album_list
    }

    override fun getAlbumResult(bean: AlbumBean) {

        mAlbumAdapter.setItemList(bean.data.albumList)
        mAlbumAdapter.notifyDataSetChanged()
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }
}
