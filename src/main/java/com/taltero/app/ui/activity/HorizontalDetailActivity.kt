/*
 * Shows one video's detail screen: an Aliyun player on top, the author, like, follow, linked-work
 * and share controls, and a list of related videos below. initView reads the video id from the
 * intent and asks the presenter for the details and the related list. The presenter calls back
 * into the *Result methods, which fill the views and record flags such as liked, followed and
 * collected. Click handlers read those flags to pick the presenter call, and the matching result
 * methods flip the flags again. Lifecycle callbacks and mIsActive keep playback paused while the
 * screen is stopped, and orientation changes switch the player between a 16:9 band and full
 * screen.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.aliyun.vodplayerview.utils.ScreenUtils
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.bumptech.glide.Glide
import com.githang.statusbar.StatusBarCompat
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import com.taltero.app.bean.VideoDetailBean
import com.taltero.app.bean.VideoListBean
import com.taltero.app.contract.HorizontalDetailContract
import com.taltero.app.dialog.CommentDialog
import com.taltero.app.dialog.ShareDialog
import com.taltero.app.ioMain
import com.taltero.app.listener.OneClickListener
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.HorizontalDetailPresenter
import com.taltero.app.ui.adapter.DetailAdapter
import com.taltero.app.util.LogUtil
import com.taltero.app.util.MobileUtil
import com.taltero.app.util.ScreenUtil
import com.taltero.app.util.ShareUtil
import com.taltero.app.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

import kotlinx.android.synthetic.main.activity_horizontal_detail.*

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HorizontalDetailActivity : BaseActivity<HorizontalDetailPresenter>(),
    HorizontalDetailContract.HorizontalDetailView {
    /**
     * Follow, like and collect flags mirror the server state: videoDetailResult sets them, the
     * matching result callbacks flip them, and click handlers read them to choose between the add
     * and cancel requests.
     */
    private var mIsFocus: Boolean = false
    private var mIsGreat: Boolean = false
    private var mIsCollect: Boolean = false
    /**
     * Last comment count from the details, kept so the comment dialog title can show it when the
     * dialog is first built.
     */
    private var mCommentSize = ""
    /**
     * Created on the first comment result and then reused, so the builder's state persists across
     * openings.
     */
    private var mCommentDialog: CommentDialog? = null
    /**
     * True between onResume and onStop; it decides whether a freshly loaded source is started and
     * whether the player pauses itself when it becomes ready.
     */
    private var mIsActive = true
    private val mDetailAdapter: DetailAdapter by lazy {
        DetailAdapter()
    }
    /**
     * Video id from the intent; 0 when the extra is missing. Every presenter call, share link and
     * report for this screen uses it.
     */
    var mId = 0
    /**
     * Author id from the details, used only by the follow and unfollow requests.
     */
    private var mCreateUserId = 0
    /**
     * Single builder shared by every comment callback: later results push data into it and call
     * refresh() on it instead of building a new dialog.
     */
    val builder = CommentDialog.Builder(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_horizontal_detail
    }


    override fun initPresenter() {
        mPresenter = HorizontalDetailPresenter()
        StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.black),false)
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy; the subscriber is onGetMessage.
        EventBus.getDefault().register(this)
        initAliyunVodPlayerView()
        // The adapter's own click listener acts as a back button.
        mDetailAdapter.onClickListner = (View.OnClickListener {
            onBackPressed()
        })
        rv_detail.adapter = mDetailAdapter
        rv_detail.layoutManager = LinearLayoutManager(this)
        // The details and the related list are requested in parallel; neither depends on the
        // other's result.
        mId = intent.getIntExtra("id", 0)
        mPresenter.getVideoDetails(mId)
        mPresenter.getVideoList(mId)
        fl_comment.setOnClickListener(object : OneClickListener(){
            override fun onSingleClick(v: View?) {
                // Opening comments always restarts at page 1; getCommentResult then creates or
                // reuses the dialog.
                mPresenter.page = 1
                mPresenter.getComment(mId)
            }
        })
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableRefresh(false)
        // A refresh clears the related list before refetching, because getVideoListResult only
        // appends.
        refresh_layout.setOnRefreshListener {
            it.finishRefresh(200)
            mDetailAdapter.itemList.clear()
            mPresenter.getVideoDetails(mId)
            mPresenter.getVideoList(mId)
        }
        refresh_layout.setOnLoadMoreListener {
            it.finishLoadMore(200)
            // Paging passes the id of the last related item as the cursor, falling back to this
            // video's id when the list is empty.
            mPresenter.getVideoList(mDetailAdapter.itemList.lastOrNull()?.id ?: mId)
        }
        // The request sent depends on the current like flag; the flag itself only changes once
        // greatResult or greatCancelResult runs.
        ll_praise.setOnClickListener{
            if (mIsGreat){
                mPresenter.greatCancel(mId)
            }else{
                mPresenter.great(mId)
            }
        }
        card_write_comment.setOnClickListener(object : OneClickListener(){
            override fun onSingleClick(v: View?) {
                mPresenter.page = 1
                mPresenter.getComment(mId)
            }
        })
        // Follow and unfollow target the author id, so this does nothing useful until the details
        // have set mCreateUserId.
        card_focus.setOnClickListener{
            if (mIsFocus){
                mPresenter.cancelFollow(mCreateUserId)
            }else{
                mPresenter.follow(mCreateUserId)
            }
        }
    }


    /**
     * 视频详情
     */
    override fun videoDetailResult(bean: VideoDetailBean) {
        val homeVideo = bean.data
        // Every flag set here is read later by click handlers, so the details must load before
        // those buttons behave correctly.
        mIsCollect = homeVideo.collection
        Glide.with(this).load(homeVideo.imageUrl)
            .placeholder(R.drawable.poster_horizatal)
            .into(iv_head)
        tv_nick_name.text = homeVideo.nickName
        tv_video_number.text = "聚剧号：${homeVideo.videoNumber}"
        mIsFocus = homeVideo.follow
        if (homeVideo.follow){
            tv_focus.text = "已关注"
            card_focus.setCardBackgroundColor(resources.getColor(R.color.color_aa))
        }else{
            tv_focus.text = "+ 关注"
            card_focus.setCardBackgroundColor(resources.getColor(R.color.color_ea))
        }
        mIsGreat = homeVideo.great
        if (homeVideo.great){
            Glide.with(this).load(R.drawable.praise_ea).into(iv_praise)
        }else{
            Glide.with(this).load(R.drawable.praise_60).into(iv_praise)
        }
        mCreateUserId = homeVideo.createUserId
        tv_profile.text = homeVideo.descrip
        tv_praise_num.text = homeVideo.goodSize
        // Shows the possibly abbreviated count in the badge; the raw string is also kept for the
        // dialog title.
        initCommentSize(homeVideo.commentSize)
        mCommentSize = homeVideo.commentSize
        val wordCode = homeVideo.wordCode
        // The linked-work card is shown only when the video carries a word code; otherwise it
        // stays hidden and no work data is read.
        if (wordCode.isNullOrEmpty()) {
            car_work.visibility = View.GONE
        } else {
            car_work.visibility = View.VISIBLE
            val worksPool = homeVideo.worksPool
            Glide.with(this).load(worksPool.banners).into(iv_work)
            tv_work_name.text = worksPool.workName
            tv_work_resume.text = worksPool.sketch
            val recommendIndex = worksPool.recommendIndex
            // An empty recommendation index shows a placeholder label instead of a blank score.
            if (recommendIndex.isNullOrEmpty()){
                tv_work_score.text = "暂无"
            }else{
                tv_work_score.text = worksPool.recommendIndex
            }
            car_work.setOnClickListener {
                val intent = Intent(this, FilmDetailActivity::class.java)
                intent.putExtra("workId", worksPool.id)
                intent.putExtra("wordCode", worksPool.wordCode)
                startActivity(intent)
            }
            // The go-watch button appears only when the linked work has a video.
            if (worksPool.hasVideo) {
                card_go_look.visibility = View.VISIBLE
                card_go_look.setOnClickListener {
                    // The bind request is sent as a multipart form with type 0 and this video's
                    // id; the web player opens only after the server answers with comm.code_ok.
                    val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("type", "0")
                        .addFormDataPart("id", homeVideo.id.toString())
                        .build()
                    NetWork.service.bind(requestBody).ioMain()
                        .subscribe({
                        if (it.code != comm.code_ok){
                            showToast(it.message)
                        }else if (worksPool.workList != null){
                            val intent = Intent(this, WebPlayActivity::class.java)
                            intent.putExtra("playUrl", worksPool.workList[0].platformUrl)
                            startActivity(intent)
                        }
                    }, {
                        showException(it)
                    })
                }
            }else {
                card_go_look.visibility = View.GONE
            }
        }

        // The share dialog is built on each tap. setIsCollect runs after show(), so the dialog
        // reflects the collect flag as it stands at that moment.
        iv_share.setOnClickListener{
            val dialog = ShareDialog(this, R.style.dialog_from_bottom)
            dialog.setOnCollectClickListener(ShareDialog.OnCollectClickListener {
                dialog.dismiss()
                // Collect or cancel is chosen from the current flag; collectResult and
                // collectCancelResult update it afterwards.
                if (!mIsCollect) {
                    mPresenter.collect(mId)
                } else {
                    mPresenter.collectCancel(mId)
                }
            })

            dialog.setOnShareClickListener(ShareDialog.OnShareClickListener {
                ShareUtil.shareH5(
                    this@HorizontalDetailActivity,
                    "http://creator.videoshare.example/cross?video_id=$mId",
                    homeVideo.descrip,
                    homeVideo.coverUrl,
                    it
                )
            })

            dialog.setOnReportClickListener(ShareDialog.OnReportClickListener {
                val intent = Intent(this@HorizontalDetailActivity, ReportActivity::class.java)
                intent.putExtra("workId", mId)
                intent.putExtra("reportType", 0)
                startActivity(intent)
            })
            dialog.show()
            dialog.setIsCollect(mIsCollect)
        }

        // Direct share buttons pass 0 and 1 as the last argument to ShareUtil.shareH5, where the
        // dialog path passes the value its callback receives.
        ll_wechat_share.setOnClickListener{
            ShareUtil.shareH5(this,
                "http://creator.videoshare.example/cross?video_id=$mId",
                homeVideo.descrip,
                homeVideo.coverUrl,
                0)
        }

        ll_timeline_share.setOnClickListener{
            ShareUtil.shareH5(this,
                "http://creator.videoshare.example/cross?video_id=$mId",
                homeVideo.descrip,
                homeVideo.coverUrl,
                1)
        }

        // The source is set only while the screen is active, so details that arrive after onStop
        // do not start playback; each start also records a play.
        if (mIsActive){
            val urlSource = UrlSource()
            urlSource.uri = homeVideo.aliyunUrl
            LogUtil.i("HorizontalDetailActivity setLocalSource")
            mPresenter.addPlay(mId)
            aliyunVodPlayerView.setLocalSource(urlSource)
        }

        iv_head.setOnClickListener{
            val intent = Intent(this, DoyenActivity::class.java)
            intent.putExtra("userId", homeVideo.createUserId)
            intent.putExtra("videoId", homeVideo.id)
            startActivity(intent)
        }
    }


    /**
     * 相关推荐
     */
    override fun getVideoListResult(bean: VideoListBean) {
        // Results are appended, so callers that want a fresh list must clear itemList first, as
        // the refresh handler does.
        mDetailAdapter.itemList.addAll(bean.data)
        mDetailAdapter.notifyDataSetChanged()
        // An empty page turns off load-more, which stops further paging requests.
        refresh_layout.setEnableLoadMore(bean.data.isNotEmpty())
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    /**
     * 点赞
     */
    override fun greatResult(bean: CodeBean) {
        mIsGreat = true
        // The server returns the updated like count, shown as is.
        tv_praise_num.text = bean.data
        Glide.with(this).load(R.drawable.praise_ea).into(iv_praise)
    }


    /**
     * 取消点赞
     */
    override fun greatCancelResult(bean: CodeBean) {
        mIsGreat = false
        tv_praise_num.text = bean.data
        Glide.with(this).load(R.drawable.praise_60).into(iv_praise)
    }


    /**
     * 收藏
     */
    override fun collectResult(bean: CodeBean) {
        // Only the flag changes here; the share dialog reads it the next time it opens.
        showToast("收藏成功")
        mIsCollect = true
    }


    /**
     * 取消收藏
     */
    override fun collectCancelResult(bean: CodeBean) {
        showToast("取消收藏成功")
        mIsCollect = false
    }


    /**
     * 关注
     */
    override fun followResult(bean: CodeBean) {
        // Mirrors the follow branch of videoDetailResult so the label and color stay the same on
        // both paths.
        mIsFocus = true
        tv_focus.text = "已关注"
        card_focus.setCardBackgroundColor(resources.getColor(R.color.color_aa))
    }


    /**
     * 取消关注
     */
    override fun cancelFollowResult(bean: CodeBean) {
        mIsFocus = false
        tv_focus.text = "+ 关注"
        card_focus.setCardBackgroundColor(resources.getColor(R.color.color_ea))
    }


    /**
     * 评论
     */
    override fun getCommentResult(bean: CommentBean) {
        // First result: the dialog is built with this page of comments and handlers that call back
        // into the presenter.
        if (mCommentDialog == null) {
            mCommentDialog = builder
                .setTitle("评论（${mCommentSize}）")
                .setType(0)
                .setStyle(R.style.dialog_transparent)
                .setVideoId(mId)
                .setCommentBean(bean)
                .setOnSendListener(CommentDialog.Builder.OnSendListener {
                    // A top-level comment is posted as a form with replyType 0 and type 0; replies
                    // arrive already built as a request body from the dialog.
                    val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("topicId", mId.toString())
                        .addFormDataPart("content", it)
                        .addFormDataPart("replyType", "0")
                        .addFormDataPart("type", "0")
                        .build()
                    mPresenter.addComment(requestBody)
                })
                .setOnReplyListener(CommentDialog.Builder.OnReplyListener {
                    mPresenter.addComment(it)
                })
                .setOnDeleteListener(CommentDialog.Builder.OnDeleteListener { commentId, deleteType ->
                    mPresenter.deleteComment(commentId, deleteType)
                })
                .setOnRefreshListener {
                    // Pull-to-refresh resets to page 1 and clears the builder's data, so the next
                    // result replaces the list rather than adding to it.
                    it.finishRefresh(200)
                    mPresenter.page = 1
                    builder.clearData()
                    mPresenter.getComment(mId)
                }
                .setOnLoadMoreListener {
                    it.finishLoadMore(200)
                    // Load more advances the presenter's page before fetching; the result reaches
                    // the still-showing branch below.
                    mPresenter.page++
                    mPresenter.getComment(mId)
                }
                .create()
            mCommentDialog?.show()
        } else {
            // Reopening a hidden dialog clears old data first, since the caller has already reset
            // the page to 1.
            if (!mCommentDialog!!.isShowing){
                builder.clearData()
                builder.setCommentBean(bean)
                mCommentDialog?.show()
            }else{
                // While the dialog is showing, the result comes from refresh or load more, so it
                // is passed straight to the builder.
                builder.setCommentBean(bean)
            }
        }
    }


    /**
     * 添加评论成功
     */
    override fun addCommentResult(bean: CodeBean) {
        // The server returns the new comment count, which updates both the dialog title and the
        // badge.
        builder.setTitle("评论（${bean.data}）")
        builder.refresh()
        initCommentSize(bean.data)
    }

    /**
     * 删除评论
     */
    override fun deleteCommentResult(bean: CodeBean) {
        builder.setTitle("评论（${bean.data}）")
        builder.refresh()
        initCommentSize(bean.data)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    private fun initAliyunVodPlayerView() {
        val screenWidth = ScreenUtil.getInstance().getScreenWidth(this)
        // Height is computed in integers: a 1080-pixel width gives 1080 / 16 = 67, then 67 * 9 =
        // 603. updatePlayerViewMode later resizes the player with float math (607).
        val layoutParams: ViewGroup.LayoutParams = aliyunVodPlayerView
            .getLayoutParams()
        //高度按照16：9的规则设置
        layoutParams.height = screenWidth / 16 * 9
        aliyunVodPlayerView.layoutParams = layoutParams
        //打开自动播放
        aliyunVodPlayerView.setAutoPlay(true)
        aliyunVodPlayerView.setKeepScreenOn(true)

        aliyunVodPlayerView.setIsDetail(AliyunVodPlayerView.PlayerType.detail)
        aliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Orange)
        // Circle play makes the player loop; each loop restart is reported through the info
        // listener below.
        aliyunVodPlayerView.setCirclePlay(true)

        // Rendering and preparation can finish after onStop, so both callbacks pause again when
        // the screen is inactive.
        aliyunVodPlayerView.setOnRenderingStartListener(IPlayer.OnRenderingStartListener {
            if (!mIsActive){
                aliyunVodPlayerView.pause()
            }
        })
        aliyunVodPlayerView.setOnPreparedListener(IPlayer.OnPreparedListener {
            if (!mIsActive){
                aliyunVodPlayerView.pause()
            }
        })

        aliyunVodPlayerView.setOnInfoListener(AliyunVodPlayerView.OnInfoListener {
            // On each loop restart the finished pass is reported with the full duration in
            // seconds, e.g. 95400 ms becomes 95, and a new play is counted.
            if (it.code == InfoCode.LoopingStart){
                mPresenter.playOver(mId, aliyunVodPlayerView.duration / 1000L, MobileUtil.getMobileCode())
                mPresenter.addPlay(mId)
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Cleared before pausing so late player callbacks see the inactive state and stay paused.
        mIsActive = false
        // Reports watch progress in whole seconds from the current position, e.g. 42750 ms reports
        // 42.
        mPresenter.playOver(mId, aliyunVodPlayerView.getmCurrentPosition().toLong() / 1000L, MobileUtil.getMobileCode())
        aliyunVodPlayerView.pause()
    }

    override fun onResume() {
        super.onResume()
        // Set before the player resumes, so the rendering and prepared callbacks do not pause it
        // again.
        mIsActive = true
        aliyunVodPlayerView.onResume()
        updatePlayerViewMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        aliyunVodPlayerView.onDestroy()
        // Unregistered in onDestroy, not onStop, so share responses still arrive while another app
        // covers this screen.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The layout is re-applied when focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            updatePlayerViewMode()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    /**
     * 微信分享
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(baseResp: BaseResp) {
        // Only responses to a send-message request matter; other response types are ignored. A
        // successful share is reported to the server, and any other error code shows a failure
        // toast.
        if (baseResp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                mPresenter.share(mId)
            } else {
                showToast("分享失败")
            }
        }
    }

    private fun updatePlayerViewMode() {
        // Portrait shows the bottom bar, leaves full screen and sizes the player to 16:9 of the
        // screen width, e.g. 1080 * 9 / 16 = 607.
        if (aliyunVodPlayerView != null) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                fl_bottom.visibility = View.VISIBLE
                //设置view的布局，宽高
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                aliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                val aliVcVideoViewLayoutParams = aliyunVodPlayerView.layoutParams
                aliVcVideoViewLayoutParams.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Entering landscape closes an open comment dialog and hides the bottom bar so the
                // player can fill the window.
                if (mCommentDialog != null && mCommentDialog!!.isShowing){
                    mCommentDialog?.dismiss()
                }
                fl_bottom.visibility = View.GONE
                //非特殊机型才设置全屏
                if (!isStrangePhone()) {
                    // Full-screen window flags and immersive system UI flags are applied only when
                    // isStrangePhone() returns false.
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    aliyunVodPlayerView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }
                //设置view的布局，宽高，全屏
                val aliVcVideoViewLayoutParams = aliyunVodPlayerView.layoutParams
                // In landscape the player fills the parent in both directions, whether or not full
                // screen was applied.
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }


    private fun initCommentSize(commentSize: String) {
        // Counts containing w or W show 99+. Any other string is parsed as an Int: "150" gives 99+
        // and "42" shows 42.
        if (commentSize.contains("w") || commentSize.contains("W")){
            tv_comment_num.text = "99+"
        }else{
            if (commentSize.toInt() > 99){
                tv_comment_num.text = "99+"
            }else{
                tv_comment_num.text = commentSize
            }
        }
    }

}
