/*
 * Shows a WebView that opens the URL passed as the "platformUrl" extra. initView runs initWebView
 * first and then loads that URL; the !! makes it throw if the extra is missing. The WebViewClient
 * keeps http and https links in this WebView and hands any other scheme to the system as a
 * browsable VIEW intent. The back key walks the WebView history before it closes the activity.
 */
package com.taltero.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.taltero.app.R
import com.taltero.app.base.BaseActivity
import com.taltero.app.contract.EmptyContract
import com.taltero.app.presenter.EmptyPresenter

import kotlinx.android.synthetic.main.activity_platform_web.*

class PlatformWebActivity : BaseActivity<EmptyPresenter>(), EmptyContract.EmptyView {

    // Set in initView after the WebView is configured. The URL-loading callback reads it to
    // compare against the starting address.
    private var mPlatformUrl = ""

    private fun initWebView() {
        val webSettings = web_platform.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Image loading is switched back on at the end of this method, so the block only lasts
        // during setup.
        webSettings.blockNetworkImage = true
        webSettings.allowFileAccess = false
        webSettings.saveFormData = false
        webSettings.domStorageEnabled = true
        // The next line overwrites this value, so SINGLE_COLUMN is the layout that takes effect.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_platform.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                // 该页面已无法后退时直接关闭
                if (mPlatformUrl == "https://www.platform.example/h5/qualification/exchange" && !web_platform.canGoBack()) {
                    finish()
                }
                // url!! throws if the WebView passes null. Clearing component and selector leaves
                // the intent to resolve only by its data and the BROWSABLE category. If no app
                // handles it, the exception is printed and the link is still consumed by returning
                // true.
                if (!(url!!.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                } else {
                    // An http or https link is loaded into this same WebView explicitly, and the
                    // method then returns false.
                    webView?.loadUrl(url)
                    return false
                }
            }
        }
        web_platform.webChromeClient = WebChromeClient()
        // On SDK levels above 21, https pages never load http resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web_platform.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web_platform.settings.blockNetworkImage = false
    }

    override fun initPresenter() {
        mPresenter = EmptyPresenter()
    }

    override fun initView() {
        initWebView()
        mPlatformUrl = intent.getStringExtra("platformUrl")!!
        web_platform.loadUrl(mPlatformUrl)
    }

    // The back key always returns true, either after stepping back in history or after finishing.
    // Other keys return false without calling super.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_platform.canGoBack()) {
                web_platform.goBack()
                return true
            } else {
                finish()
                return true
            }
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_platform_web
    }
}
