package com.galridex.reader.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The org's single sign-on page (SSO is the org's own sign-in service): shows the SSO logout page
 * when the login screen was opened by a logout (LOGOUT_URL), else the SSO login page (URL).
 */
class SSOActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        val url = intent.getStringExtra("LOGOUT_URL").takeUnless { it.isNullOrEmpty() } ?: intent.getStringExtra("URL")
        if (!url.isNullOrEmpty()) webView.loadUrl(url)
    }
}
