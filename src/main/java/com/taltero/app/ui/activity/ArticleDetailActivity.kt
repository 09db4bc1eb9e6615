/*
 * Shows one article whose id arrives in the intent extra "id". initView wires the click handlers,
 * sets up the WebView and asks the presenter for the detail; the presenter answers through the
 * ArticleDetailView callbacks below. getArticleDetailResult fills the page and seeds the praise,
 * follow and collect flags. Each toggle tap reads its flag to pick the presenter call, and the
 * matching result callback flips it. All comment traffic goes through one shared
 * CommentDialog.Builder, fed page by page from getCommentResult.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.bean.ArticleDetailBean
import com.taltero.app.bean.CodeBean
import com.taltero.app.bean.CommentBean
import com.taltero.app.contract.ArticleDetailContract
import com.taltero.app.dialog.CommentDialog
import com.taltero.app.dialog.ShareDialog
import com.taltero.app.ioMain
import com.taltero.app.listener.OneClickListener
import com.taltero.app.net.NetWork
import com.taltero.app.net.comm
import com.taltero.app.presenter.ArticleDetailPresenter
import com.taltero.app.util.ShareUtil
import com.taltero.app.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_information_detail.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

class ArticleDetailActivity : BaseActivity<ArticleDetailPresenter>(), ArticleDetailContract.ArticleDetailView {

    /**
     * Comment count text from the detail response. It is read only when the comment dialog is
     * first built; later titles come from the add and delete results.
     */
    private var mCommentSize = ""

    /**
     * Local copies of the server's collect, follow and praise states. Each one decides whether the
     * next tap cancels or performs its action, and is written only by the detail load and by the
     * matching result callback.
     */
    private var mIsCollect = false
    private var mIsFocus = false
    private var mIsGreat = false

    /**
     * Created on the first comment result and reused afterwards, so the builder's listeners are
     * attached only once.
     */
    private var mCommentDialog: CommentDialog? = null

    /**
     * Article id used for the detail, praise, collect, comment and share requests; it is 0 when
     * the extra is missing.
     */
    private var mId = 0
    /**
     * Author id, which stays 0 until getArticleDetailResult sets it. The follow card and the
     * avatar both send this value.
     */
    private var mCreateUserId = 0
    /**
     * One builder shared by every comment path: getCommentResult hands it pages, the add and
     * delete results update its title and refresh it, and pull-to-refresh clears it.
     */
    val builder = CommentDialog.Builder(this)

    override fun getLayoutId(): Int = R.layout.activity_information_detail

    override fun initPresenter() {
        mPresenter = ArticleDetailPresenter()
    }

    override fun initView() {
        mId = intent.getIntExtra("id", 0)

        back_img.setOnClickListener {
            onBackPressed()
        }

        // Both the comment bar and the write-comment card only request page 1; the dialog actually
        // appears in getCommentResult when that page arrives.
        fl_comment.setOnClickListener(object : OneClickListener() {
            override fun onSingleClick(v: View) {
                mPresenter.page = 1
                mPresenter.getComment(mId)
            }
        })

        // The call is chosen by the current mIsFocus. The displayed state only changes once
        // followResult or cancelFollowResult comes back.
        card_follow.setOnClickListener {
            if (mIsFocus)
                mPresenter.cancelFollow(mCreateUserId)
            else
                mPresenter.follow(mCreateUserId)
        }

        ll_praise.setOnClickListener {
            if (mIsGreat)
                mPresenter.greatCancel(mId)
            else
                mPresenter.great(mId)
        }

        card_write_comment.setOnClickListener(object : OneClickListener() {
            override fun onSingleClick(v: View) {
                mPresenter.page = 1
                mPresenter.getComment(mId)
            }
        })

        iv_user_head.setOnClickListener {
            val intent = Intent(this, DoyenActivity::class.java)
            intent.putExtra("userId", mCreateUserId)
            startActivity(intent)
        }

        // Configures the WebView before the detail request is sent, since the response loads HTML
        // into it.
        initWebView()

        mPresenter.getArticleDetail(mId)
    }

    /**
     * Binds everything that depends on one detail response. The click handlers set up here capture
     * data and worksPool, so the share, work and watch actions use this response's values.
     */
    override fun getArticleDetailResult(bean: ArticleDetailBean) {
        val data = bean.data

        mCreateUserId = data.createUserId

        mIsGreat = data.great
        mIsFocus = data.follow
        mIsCollect = data.collection
        mCommentSize = data.commentSize

        tv_title.text = data.newsTitle

        Glide.with(this)
            .load(data.imageUrl)
            .placeholder(R.drawable.poster_horizatal)
            .into(iv_user_head)

        tv_user_name.text = data.createUserName
        tv_video_number.text = "聚剧号：${data.videoNumber}"

        // Uses the same label and colour pair as followResult and cancelFollowResult, so the
        // loaded state and the toggled state look alike.
        if (data.follow) {
            tv_follow.text = "已关注"
            card_follow.setCardBackgroundColor(resources.getColor(R.color.color_aa))
        } else {
            tv_follow.text = "+ 关注"
            card_follow.setCardBackgroundColor(resources.getColor(R.color.color_ea))
        }

        tv_create_time.text = "发布时间：${data.createTime}"
        // sourceType 0 hides tv_source_type_1 and 1 shows it with the source appended; any other
        // value leaves both views as they are.
        when (data.sourceType) {
            0 -> {
                tv_source.text = "来源：原创"
                tv_source_type_1.visibility = View.GONE
            }
            1 -> {
                tv_source.text = "来源：转载自${data.source}"
                tv_source_type_1.visibility = View.VISIBLE
            }
        }

        // goodSize is shown as returned, and the praise icon follows the great flag.
        tv_praise_num.text = data.goodSize
        if (data.great)
            Glide.with(this).load(R.drawable.praise_ea).into(iv_praise)
        else
            Glide.with(this).load(R.drawable.praise_aa).into(iv_praise)

        // Loads the body as an in-memory string wrapped by getHtmlData rather than from a URL.
        web_article.loadDataWithBaseURL(
            null,
            getHtmlData(data.newsContent),
            "text/html",
            "utf-8",
            null
        )

        // The badge is capped through initCommentSize, while mCommentSize keeps the raw text for
        // the dialog title.
        initCommentSize(data.commentSize)

        val worksPool = data.worksPool

        // The work card is shown only when wordCode is non-empty. Its score falls back to a
        // placeholder when recommendIndex is null or empty.
        if (data.wordCode.isNotEmpty()) {
            car_work.visibility = View.VISIBLE

            Glide.with(this).load(worksPool.banners).into(iv_work)

            tv_work_name.text = worksPool.workName
            if (worksPool.recommendIndex == null || worksPool.recommendIndex.isEmpty())
                tv_work_score.text = "暂无"
            else
                tv_work_score.text = worksPool.recommendIndex

            tv_work_resume.text = worksPool.sketch

            car_work.setOnClickListener {
                val intent = Intent(this, FilmDetailActivity::class.java)
                intent.putExtra("workId", worksPool.id)
                intent.putExtra("wordCode", worksPool.wordCode)
                startActivity(intent)
            }
        } else
            car_work.visibility = View.GONE

        // hasVideo alone decides whether the watch button appears, independent of whether the work
        // card is shown.
        if (worksPool.hasVideo) {
            card_go_look.visibility = View.VISIBLE
            card_go_look.setOnClickListener {
                // Posts a form with type 1 and the article id to bind before playing. A non-ok
                // code shows the server message; an ok code with an empty or null workList does
                // nothing; otherwise the first entry's platformUrl opens in WebPlayActivity.
                val body: RequestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", "1")
                    .addFormDataPart("id", data.id.toString())
                    .build()

                NetWork.service.bind(body)
                    .ioMain()
                    .subscribe(Consumer { codeBean ->
                        if (codeBean.code != comm.code_ok)
                            showToast(codeBean.message)
                        else if (!worksPool.workList.isNullOrEmpty()) {
                            val intent = Intent(this, WebPlayActivity::class.java)
                            intent.putExtra("playUrl", worksPool.workList[0].platformUrl)
                            startActivity(intent)
                        }
                    }, Consumer { showException(it) })
            }
        } else
            card_go_look.visibility = View.GONE

        iv_share.setOnClickListener {
            // A new dialog is built on every tap, so it always reads the current mIsCollect.
            val shareDialog = ShareDialog(this, R.style.dialog_from_bottom)

            // The dialog is dismissed first; the flag flips only when collectResult or
            // collectCancelResult runs.
            shareDialog.setOnCollectClickListener(object : ShareDialog.OnCollectClickListener {
                override fun onClick() {
                    shareDialog.dismiss()
                    if (mIsCollect)
                        mPresenter.collectCancel(mId)
                    else
                        mPresenter.collect(mId)
                }
            })

            shareDialog.setOnShareClickListener(object : ShareDialog.OnShareClickListener {
                override fun onClick(shareType: Int) {
                    ShareUtil.shareH5(
                        this@ArticleDetailActivity,
                        "http://articles.example/videoarticle?article_id=$mId",
                        data.newsTitle,
                        data.coverUrl,
                        shareType
                    )
                }
            })

            shareDialog.setOnReportClickListener(object : ShareDialog.OnReportClickListener {
                override fun onClick() {
                    val intent = Intent(this@ArticleDetailActivity, ReportActivity::class.java)
                    intent.putExtra("workId", data.id)
                    intent.putExtra("reportType", 1)
                    startActivity(intent)
                }
            })

            // The collect state and the collect/download flags are applied after show().
            shareDialog.show()
            shareDialog.setIsCollect(mIsCollect)
            shareDialog.setCanCollectDownload(true, false)
        }

        // The two direct share buttons pass fixed share types 0 and 1, the same parameter the
        // share dialog supplies through onClick(shareType).
        ll_wechat_share.setOnClickListener {
            ShareUtil.shareH5(
                this,
                "http://articles.example/videoarticle?article_id=$mId",
                data.newsTitle,
                data.coverUrl,
                0
            )
        }

        ll_timeline_share.setOnClickListener {
            ShareUtil.shareH5(
                this,
                "http://articles.example/videoarticle?article_id=$mId",
                data.newsTitle,
                data.coverUrl,
                1
            )
        }
    }

    /**
     * bean.data carries the updated praise count text, which is shown as is.
     */
    override fun greatResult(bean: CodeBean) {
        mIsGreat = true
        tv_praise_num.text = bean.data
        Glide.with(this).load(R.drawable.praise_ea).into(iv_praise)
    }

    override fun greatCancelResult(bean: CodeBean) {
        mIsGreat = false
        tv_praise_num.text = bean.data
        Glide.with(this).load(R.drawable.praise_60).into(iv_praise)
    }

    /**
     * Only the flag changes here; the share dialog picks it up the next time it is opened.
     */
    override fun collectResult(bean: CodeBean) {
        showToast("收藏成功")
        mIsCollect = true
    }

    override fun collectCancelResult(bean: CodeBean) {
        showToast("取消收藏成功")
        mIsCollect = false
    }

    override fun followResult(bean: CodeBean) {
        mIsFocus = true
        tv_follow.text = "已关注"
        card_follow.setCardBackgroundColor(resources.getColor(R.color.color_aa))
    }

    override fun cancelFollowResult(bean: CodeBean) {
        mIsFocus = false
        tv_follow.text = "+ 关注"
        card_follow.setCardBackgroundColor(resources.getColor(R.color.color_ea))
    }

    /**
     * Three cases: no dialog yet builds and shows one; a hidden dialog is cleared, refilled and
     * reshown; a visible dialog just receives the page, which comes from its own refresh or
     * load-more.
     */
    override fun getCommentResult(bean: CommentBean) {
        if (null == mCommentDialog) {
            // The title uses mCommentSize as it was when the dialog is first built.
            mCommentDialog = builder.setTitle("评论（${mCommentSize}）")
                .setType(1)
                .setStyle(R.style.dialog_from_bottom)
                .setVideoId(mId)
                .setCommentBean(bean)
                .setOnSendListener(object : CommentDialog.Builder.OnSendListener {
                    override fun onSend(content: String) {
                        // A new top-level comment is sent with replyType 0 and type 1 against this
                        // article id; replies arrive already built from the dialog through
                        // onReply.
                        val body: RequestBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("topicId", mId.toString())
                            .addFormDataPart("content", content)
                            .addFormDataPart("replyType", "0")
                            .addFormDataPart("type", "1")
                            .build()
                        mPresenter.addComment(body)
                    }
                })
                .setOnReplyListener(object : CommentDialog.Builder.OnReplyListener {
                    override fun onReply(body: RequestBody) {
                        mPresenter.addComment(body)
                    }
                })
                .setOnDeleteListener(object : CommentDialog.Builder.OnDeleteListener {
                    override fun onDelete(id: Int, index: Int) {
                        mPresenter.deleteComment(id, index)
                    }
                })
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        // Clears the loaded comments before requesting page 1, so the list is
                        // replaced rather than appended to.
                        refreshLayout.finishRefresh(200)
                        mPresenter.page = 1
                        builder.clearData()
                        mPresenter.getComment(mId)
                    }
                })
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        refreshLayout.finishLoadMore(200)
                        // The page is advanced before the fetch. For example, from page 2 it
                        // requests page 3, and the result goes through the visible-dialog branch
                        // of getCommentResult.
                        mPresenter.page = mPresenter.page + 1
                        mPresenter.getComment(mId)
                    }
                })
                .create()

            mCommentDialog!!.show()
        } else if (!mCommentDialog!!.isShowing) {
            // A reopened dialog drops the comments from its last showing, since the click that led
            // here requested page 1.
            builder.clearData()
            builder.setCommentBean(bean)
            mCommentDialog?.show()
        } else {
            builder.setCommentBean(bean)
        }
    }

    /**
     * bean.data is the new comment total; it updates both the dialog title and the badge.
     */
    override fun addCommentResult(bean: CodeBean) {
        builder.setTitle("评论（${bean.data}）")
        builder.refresh()

        initCommentSize(bean.data)
    }

    /**
     * Same update as after adding, using the total returned by the delete request.
     */
    override fun deleteCommentResult(bean: CodeBean) {
        builder.setTitle("评论（${bean.data}）")
        builder.refresh()

        initCommentSize(bean.data)
    }

    override fun showToast(content: String) {
        ToastUtils.showShort(this, content)
    }

    override fun showException(e: Throwable) {
        ToastUtils.showException(this, e)
    }

    /**
     * Null or empty shows 0, and any text containing w or W shows 99+. Other text must parse as an
     * Int: for example "42" shows 42 and "120" shows 99+.
     */
    private fun initCommentSize(commentSize: String?) {
        if (null == commentSize || commentSize.isEmpty()) {
            tv_comment_num.text = "0"
        } else if (commentSize.contains("w") || commentSize.contains("W")) {
            tv_comment_num.text = "99+"
        } else {
            if (commentSize.toInt() <= 99)
                tv_comment_num.text = commentSize
            else
                tv_comment_num.text = "99+"
        }
    }

    /**
     * blockNetworkImage is set on first and cleared at the end of this method, so network images
     * load once the settings are applied.
     */
    private fun initWebView() {
        val webSettings: WebSettings = web_article.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        // 扩大比例的缩放
        webSettings.loadWithOverviewMode = true
        // 自适应屏幕
        webSettings.setSupportZoom(true)
        // 支持缩放
        webSettings.builtInZoomControls = true
        // 设置出现缩放工具
        webSettings.blockNetworkImage = true
        webSettings.allowFileAccess = false
        // 禁止加载文件
        webSettings.saveFormData = false
        // 不保存表单数据
        webSettings.domStorageEnabled = true
        // 设置适应屏幕，算法：单列
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Returning false lets the WebView load clicked links itself instead of handing them to
        // another app.
        web_article.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return false
            }
        }

        web_article.webChromeClient = WebChromeClient()

        // mixedContentMode is only set when the device runs an API level above Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web_article.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        web_article.settings.blockNetworkImage = false
    }

    /**
     * Wraps the article fragment in a page with a device-width viewport and an img rule that caps
     * images at the view width, so wide pictures scale down instead of widening the page.
     */
    private fun getHtmlData(bodyHTML: String): String {
        return "<html>" +
                "<head>" +
                "<meta name=\"viewport\" " +
                "content=\"width=device-width, " +
                "initial-scale=1.0, user-scalable=no\"> " +
                "<style>" +
                "img{max-width: 100%; width:auto; height:auto;}" +
                "</style>" +
                "</head>" +
                "<body>" +
                bodyHTML +
                "</body>" +
                "</html>"
    }
}
