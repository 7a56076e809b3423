/*
 * Reads web_title and web_url from the extras, uses the title as the screen title and loads the
 * URL in a WebView.
 */
package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * Shows the page web_url under the title web_title.
 */
class WebActivity : BaseActivity() {
    private var webTitle: String? = null
    private var webUrl: String? = null

    override fun getBundleExtras(bundle: Bundle?) {
        webTitle = bundle?.getString("web_title")
        webUrl = bundle?.getString("web_url")
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initViews() {
        title = webTitle
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.webViewClient = WebViewClient()
        // Without web_url the page stays blank.
        webUrl?.let { webView.loadUrl(it) }
    }
}
