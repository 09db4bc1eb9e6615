/*
 * Shows one album: it reads the album id from the launching intent and asks the presenter for that
 * album's details on every resume. It fills the header texts, a blurred background and a vertical
 * list from the result. Until a cover arrives, the background shows a blurred bundled image. When
 * the result has a non-empty image URL, its blurred cover is written to the same view. Presenter
 * messages and errors appear as short toasts.
 */
package com.taltero.app.ui.activity

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.githang.statusbar.StatusBarCompat
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.AlbumDetailBean
import com.taltero.app.contract.AlbumDetailContract
import com.taltero.app.presenter.AlbumDetailPresenter
import com.taltero.app.ui.adapter.AlbumDetailAdapter
import com.taltero.app.util.BlurBitmap
import com.taltero.app.util.ToastUtils

class AlbumDetailActivity : BaseActivity<AlbumDetailPresenter>(), AlbumDetailContract.AlbumDetailView {

    /**
     * Album id from the albumId extra; it stays 0 when the extra is absent, and that 0 is then
     * sent to the presenter.
     */
    private var mId: Int = 0

    private val mAlbumDetailAdapter by lazy { AlbumDetailAdapter() }

    override fun initPresenter() {
        mPresenter = AlbumDetailPresenter()
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.color_1e), false)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        mId = intent.getIntExtra("albumId", 0)

        findViewById<RecyclerView>(R.id.rv_album_detail).adapter = mAlbumDetailAdapter
        findViewById<RecyclerView>(R.id.rv_album_detail).layoutManager = LinearLayoutManager(this)

        // Blurred placeholder background until the album cover is loaded
        Glide.with(this).asBitmap().load(R.drawable.image).into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Both Glide targets pass the decoded bitmap through BlurBitmap before setting it,
                // so iv_background only ever receives a blurred image.
                val bitmap = BlurBitmap.blur(this@AlbumDetailActivity, resource)
                findViewById<ImageView>(R.id.iv_background).setImageBitmap(bitmap)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_album_detail
    }

    override fun getAlbumDetailResult(bean: AlbumDetailBean) {
        val data = bean.data
        findViewById<TextView>(R.id.tv_album_name).text = data.albumName
        // The total is placed inside a fixed label; for example, a total of 8 shows that label
        // with 8 in it.
        findViewById<TextView>(R.id.tv_album_num).text = "共${data.total}部"
        findViewById<TextView>(R.id.tv_album_descrip).text = data.descrip

        // An empty URL skips the load and leaves the placeholder background as it is.
        if(data.imageUrl.isNotEmpty()) {
            Glide.with(this).asBitmap().load(data.imageUrl).into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val bitmap = BlurBitmap.blur(this@AlbumDetailActivity, resource)
                    findViewById<ImageView>(R.id.iv_background).setImageBitmap(bitmap)
                }
            })
        }

        // The adapter's list is replaced wholesale, then notifyDataSetChanged rebinds every row.
        mAlbumDetailAdapter.itemList = data.worksPoolList
        mAlbumDetailAdapter.notifyDataSetChanged()

    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen fetches the album again; it relies
        // on initPresenter having assigned mPresenter.
        mPresenter.getAlbumDetail(mId)
    }
}
