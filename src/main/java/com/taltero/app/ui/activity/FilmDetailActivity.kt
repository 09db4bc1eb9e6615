/*
 * Shows one work's detail screen: it reads the work code and id from the launching intent, asks
 * the presenter to load the work, and fills the header, scores, recommendation bar, platform row
 * and tab titles when getWorkResult is called back. A pager holds comment, article and video
 * fragments built from the same id and code. The screen reloads the work whenever a comment is
 * added or deleted, and on resume once the evaluate card has been opened. The add-to-list card
 * sends an add or remove request chosen by the latest loaded work's myPlay flag and updates that
 * flag on success.
 */
package com.taltero.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.githang.statusbar.StatusBarCompat
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.WorkBean
import com.taltero.app.contract.FilmDetailContract
import com.taltero.app.dialog.PlatformDialog
import com.taltero.app.dialog.ShareDialog
import com.taltero.app.ioMain
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.FilmDetailPresenter
import com.taltero.app.ui.adapter.PlatformIconAdapter
import com.taltero.app.ui.fragment.FilmArticleFragment
import com.taltero.app.ui.fragment.FilmCommentFragment
import com.taltero.app.ui.fragment.FilmVideoFragment
import com.taltero.app.util.BlurBitmap
import com.taltero.app.util.LogUtil
import com.taltero.app.util.ToastUtils
import com.taltero.app.view.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_film_detail.*
import okhttp3.MultipartBody

class FilmDetailActivity : BaseActivity<FilmDetailPresenter>(), FilmDetailContract.FilmDetailView {
    /**
     * Set when the evaluate card is opened and never cleared here, so every later onResume reloads
     * the work.
     */
    private var mIsClickComment: Boolean = false
    /**
     * Copied from the latest loaded work; it picks the evaluate button label and is passed to
     * EvaluateActivity.
     */
    private var mIsComment: Boolean = false
    private var mPagerAdapter: ViewPagerAdapter? = null
    /**
     * Episode count from the latest load, passed to the platform dialog from both the row click
     * and the item click.
     */
    private var mVideoNum: Int = 0
    private var mWorkId: Int = 0
    private var mWordCode: String = ""
    private var mFragments = ArrayList<Fragment>()
    /**
     * Starts with two zero-count titles and is rebuilt in getWorkResult, where a third title is
     * added only when the work has videos.
     */
    private val mTabTitles = arrayListOf("点评 0", "文章 0")

    override fun getLayoutId(): Int {
        return R.layout.activity_film_detail
    }

    override fun initPresenter() {
        // The status bar colour is set here, before the presenter is created.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.black), false)
        mPresenter = FilmDetailPresenter()
    }

    override fun initView() {
        iv_back.setOnClickListener {
            onBackPressed()
        }

        iv_share.setOnClickListener {
            val dialog = ShareDialog(this, R.style.dialog_from_bottom)
            dialog.show()
            dialog.setCanReport(false)
            dialog.setCanCollectDownload(false, false)
            dialog.setOnShareClickListener(object : ShareDialog.OnShareClickListener {
                override fun onClick(shareType: Int) {
                    showToast("暂不支持剧分享")
                }
            })
        }

        // Both values must be read before getWork and the fragment constructors below, which use
        // them; a missing extra gives 0 or an empty code.
        mWorkId = intent.getIntExtra("workId", 0)
        mWordCode = intent.getStringExtra("wordCode") ?: ""

        card_evaluate.setOnClickListener {
            mIsClickComment = true
            val intent = Intent(this, EvaluateActivity::class.java)
            intent.putExtra("isComment", mIsComment)
            intent.putExtra("workId", mWorkId)
            intent.putExtra("wordCode", mWordCode)
            startActivity(intent)
        }

        ll_platform.setOnClickListener {
            // With nothing loaded into the adapter there is nothing to show, so the dialog is not
            // opened.
            if (mPlatformIconAdapter.itemList.isEmpty()) {
                return@setOnClickListener
            }
            val dialog = PlatformDialog(this, R.style.dialog_from_bottom)
            dialog.show()
            dialog.setWorkList(mPlatformIconAdapter.itemList, mVideoNum)
        }

        // The listener is a property initialised when the activity is constructed, so it already
        // exists here.
        mPlatformIconAdapter.mOnItemClickListener = mOnItemClickListener
        rv_platform.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_platform.adapter = mPlatformIconAdapter

        card_recommend_no.setOnClickListener {
        }

        card_recommend_yes.setOnClickListener {
        }

        mPresenter.getWork(mWordCode)

        mFragments.clear()
        // Deleting a comment in this fragment calls back into the activity, which reloads the work
        // so counts and scores refresh.
        val filmCommentFragment = FilmCommentFragment(pager_film, mWorkId, mOnDeleteCommentListener)
        val filmArticleFragment = FilmArticleFragment(pager_film, mWordCode)

        val filmVideoFragment = FilmVideoFragment(pager_film, mWordCode)
        mFragments.add(filmCommentFragment)
        mFragments.add(filmArticleFragment)
        mFragments.add(filmVideoFragment)
        // The adapter receives three fragments but only two titles until the first load adds the
        // video title.
        mPagerAdapter = ViewPagerAdapter(supportFragmentManager, mTabTitles, mFragments)
        pager_film.adapter = mPagerAdapter
        tab_film.setupWithViewPager(pager_film)
    }

    @SuppressLint("CheckResult")
    override fun getWorkResult(bean: WorkBean) {

        // Runs on each reload, so every view below is overwritten with the newest data.
        val workData = bean.data
        mVideoNum = workData.videosNum
        mIsComment = workData.comment
        tv_top_name.text = workData.workName
        tv_work_name.text = workData.workName
        tv_sketch.text = workData.sketch
        tv_num_duration.text = "共" + workData.videosNum + "集 单集片长" + workData.duration + "分钟"
        tv_work_resume.text = workData.workResume

        if (mIsComment) {
            tv_comment.text = "查看点评"
        } else {
            tv_comment.text = "发布点评"
        }

        if (workData.myPlay) {
            card_add_album.setCardBackgroundColor(resources.getColor(R.color.color_aa))
            Glide.with(this@FilmDetailActivity).load(R.drawable.already_follow).into(iv_add_album)
            tv_add_album.text = "已加"
        } else {
            card_add_album.setCardBackgroundColor(resources.getColor(R.color.color_ea))
            Glide.with(this@FilmDetailActivity).load(R.drawable.add_album).into(iv_add_album)
            tv_add_album.text = "片单"
        }

        if (workData.recommendIndex.isEmpty()) {
            tv_recommend_index.text = "暂无"
        } else {
            tv_recommend_index.text = workData.recommendIndex
        }

        // 制作得分
        if (workData.makeScore.isEmpty()) {
            tv_make.text = "制作 0.0"
            rating_make.rating = 0F
        } else {
            tv_make.text = "制作 " + workData.makeScore
            // Scores are shown raw in the text but halved for the rating bar, so "8.6" gives 4.3;
            // the string must parse as a number or toFloat throws.
            rating_make.rating = workData.makeScore.toFloat() / 2
        }

        // 主创得分
        if (workData.leadingScore.isEmpty()) {
            tv_leading.text = "主创 0.0"
            rating_leading.rating = 0F
        } else {
            tv_leading.text = "主创 " + workData.leadingScore
            rating_leading.rating = workData.leadingScore.toFloat() / 2
        }

        // 剧情得分
        if (workData.plotScore.isEmpty()) {
            tv_plot.text = "剧情 0.0"
            rating_plot.rating = 0F
        } else {
            tv_plot.text = "剧情 " + workData.plotScore
            rating_plot.rating = workData.plotScore.toFloat() / 2
        }

        if (workData.recommendPro.isEmpty()) {
            tv_unrecommend.text = "0%不推荐"
            tv_recommend.text = "0%推荐"
        } else {

            // The percentage is truncated, not rounded: "72.9" becomes 72, showing 72% and 28%,
            // and the two always add up to 100.
            val recommend = workData.recommendPro.toFloat().toInt()
            tv_recommend.text = "${recommend}%推荐"
            tv_unrecommend.text = "${100 - recommend}%不推荐"
        }


        // Only an empty string, "0" or "1" changes the card colours; any other value leaves the
        // colours from the previous load.
        when (workData.isRecommend) {
            "" -> {
                card_recommend_no.setCardBackgroundColor(resources.getColor(R.color.white))
                card_recommend_yes.setCardBackgroundColor(resources.getColor(R.color.white))
            }
            "0" -> {
                card_recommend_no.setCardBackgroundColor(resources.getColor(R.color.color_f3))
                card_recommend_yes.setCardBackgroundColor(resources.getColor(R.color.white))
            }
            "1" -> {
                card_recommend_no.setCardBackgroundColor(resources.getColor(R.color.white))
                card_recommend_yes.setCardBackgroundColor(resources.getColor(R.color.color_f3))
            }
        }

        // 刷新Tab标题
        mTabTitles.clear()
        mTabTitles.add("点评 ${workData.commentSize}")
        mTabTitles.add("文章 ${workData.newsSize}")
        if (workData.videoSize != 0) {
            mTabTitles.add("视频 ${workData.videoSize}")
        }
        // A failure while updating the titles is only logged, so the rest of the screen still gets
        // filled.
        try {
            mPagerAdapter?.setTitles(mTabTitles)
        } catch (e: Exception) {
            LogUtil.e(e.message.toString())
        }

        // 播出平台图标
        // When there is no platform list, the row is hidden and the adapter keeps its previous
        // items.
        if (workData.workList.isNullOrEmpty()) {
            ll_platform.visibility = View.GONE
        } else {
            ll_platform.visibility = View.VISIBLE
            mPlatformIconAdapter.itemList = workData.workList
            mPlatformIconAdapter.notifyDataSetChanged()
        }

        // The banner is loaded once as a bitmap; the sharp copy goes to the poster and a blurred
        // copy from BlurBitmap fills the background.
        Glide.with(this).asBitmap().load(workData.banners).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                iv_poster.setImageBitmap(resource)
                val bitmap = BlurBitmap.blur(this@FilmDetailActivity, resource)
                iv_background.setImageBitmap(bitmap)
            }
        })

        // The listener is replaced on each reload and captures that load's workData, so the
        // request it sends follows the newest myPlay value.
        card_add_album.setOnClickListener {
            if (workData.myPlay) {
                NetWork.service.removeMyPlay(workData.wordCode).ioMain().subscribe({
                    if (it.code == comm.code_ok) {
                        // Flipping the flag only after the server confirms makes the next click
                        // send the opposite request; a failed or rejected call leaves both flag
                        // and card unchanged.
                        workData.myPlay = false
                        card_add_album.setCardBackgroundColor(resources.getColor(R.color.color_ea))
                        Glide.with(this@FilmDetailActivity).load(R.drawable.add_album).into(iv_add_album)
                        tv_add_album.text = "片单"
                    } else {
                        ToastUtils.showShort(this@FilmDetailActivity, it.message)
                    }
                }, { showException(it) })
            } else {
                NetWork.service.addMyPlay(workData.wordCode).ioMain().subscribe({
                    if (it.code == comm.code_ok) {
                        workData.myPlay = true
                        card_add_album.setCardBackgroundColor(resources.getColor(R.color.color_aa))
                        Glide.with(this@FilmDetailActivity).load(R.drawable.already_follow).into(iv_add_album)
                        tv_add_album.text = "已加"
                    } else {
                        ToastUtils.showShort(this@FilmDetailActivity, it.message)
                    }
                }, { showException(it) })
            }
        }

    }

    /**
     * Called by the presenter after addComment; reloading the work updates counts, scores and the
     * recommend cards.
     */
    override fun addCommentResult(bean: CodeBean) {
        mPresenter.getWork(mWordCode)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }


    override fun showException(e: Throwable) {
        ToastUtils.showException(this@FilmDetailActivity, e)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.i("FilmDetailActivity onResume")
        // Refreshes after returning from EvaluateActivity; the flag is true only once that card
        // has been clicked.
        if (mIsClickComment) {
            mPresenter.getWork(mWordCode)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Sends a top-level recommend or not-recommend as a multipart form with fixed replyType and
     * type, using the current work code.
     */
    private fun addComment(isRecommend: Int) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("replyType", "0")//回复类别
            .addFormDataPart("wordCode", mWordCode)//剧作码
            .addFormDataPart("isRecommend", "$isRecommend")//是否推荐，0否1是
            .addFormDataPart("type", "2") // 评论类型
        mPresenter.addComment(builder.build())
    }

    /**
     * Created on first use, which is when initView attaches it to the list; getWorkResult later
     * swaps in a new item list.
     */
    private val mPlatformIconAdapter: PlatformIconAdapter by lazy {
        PlatformIconAdapter()
    }

    private val mOnDeleteCommentListener = object : FilmCommentFragment.OnDeleteCommentListener {
        override fun onDeleteComment() {
            mPresenter.getWork(mWordCode)
        }
    }

    /**
     * Mirrors the row click handler: an empty adapter opens nothing, otherwise the dialog gets the
     * full list and episode count.
     */
    private val mOnItemClickListener = object : PlatformIconAdapter.OnItemClickListener {
        override fun onItemClick() {
            if (mPlatformIconAdapter.itemList.isEmpty()) {
                return
            }
            val dialog = PlatformDialog(this@FilmDetailActivity, R.style.dialog_from_bottom)
            dialog.show()
            dialog.setWorkList(mPlatformIconAdapter.itemList, mVideoNum)
        }
    }
}
