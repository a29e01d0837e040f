/*
 * A WebViewClient that runs the default handling, then sets the shared dropdownOpen state to false
 * each time a page finishes loading.
 */
package com.galridex.reader.activity

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class PageFinishedClient(
    private val dropdownOpen: MutableState<Boolean>
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        dropdownOpen.value = false
    }
}
