package com.galridex.reader.activity

import android.webkit.WebView
import android.webkit.WebViewClient
import state.MutableStateHolder

class PageFinishedClient(
    private val dropdownOpen: MutableStateHolder
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        updateDropdownOpen(dropdownOpen, false)
    }
}
