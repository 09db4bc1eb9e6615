package com.taltero.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.presenter.EmptyPresenter
import com.taltero.app.util.SpUtil
import kotlinx.android.synthetic.main.activity_web_play.*

/*
*
* 展示H5页面
*/
class WebPlayActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {
    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun initView() {
        initWebView()
        val playUrl = intent.getStringExtra("playUrl")
        val bannerUrl = intent.getStringExtra("bannerUrl")
        // A null or empty playUrl falls back to bannerUrl, and a missing bannerUrl loads an empty
        // string.
        if (playUrl.isNullOrEmpty()) {
            web_play.loadUrl(bannerUrl ?: "")
        } else {
            // The parameters are joined with &, so playUrl is expected to already contain a query
            // string, e.g. page?id=5 becomes page?id=5&token=...&is_app=app.
            val realUrl =
                playUrl + "&token=" + SpUtil.getInstance().getString("token") + "&is_app=app"
            web_play.loadUrl(realUrl)
        }
    }

    private fun initWebView() {
        val settings = web_play.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        // Network images are blocked while setup runs and unblocked again at the end of this
        // method.
        settings.blockNetworkImage = true
        settings.allowFileAccess = false
        settings.saveFormData = false
        settings.domStorageEnabled = true;
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_play.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    // A null url throws inside the try, is logged and falls through to default
                    // handling; returning true tells the WebView not to load the payment URL
                    // itself.
                    if (url!!.startsWith("weixin://wap/pay?")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
        web_play.webChromeClient = WebChromeClient()
        // The comparison is strictly greater, so this mixed-content rule is set only on API 22 and
        // above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web_play.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
        web_play.settings.blockNetworkImage = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_play
    }
}
