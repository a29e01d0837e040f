package com.community.activities

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import bindings.ContentWebBinding
import community.R
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar

class ResourceWebViewActivity : AppCompatActivity() {

    lateinit var binding: ContentWebBinding
    private var resourceLink: String? = null
    /**
     * Applied only in the PDF branch. Other pages keep the WebView's default agent.
     */
    private val userAgent: String =
        "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"
    private val tag = "ResourceWebAct"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_resource_web_view
        )


        configureStatusBar(binding.llRoot, false)
        ChannelUtils.setup(this)

        resourceLink = intent.getStringExtra("RESOURCE_LINK")

        // Without a link the activity closes at once, and the return keeps the WebView setup from
        // running.
        if (resourceLink == null) {
            finish()
            return
        }

        binding.webView.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.progress.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    binding.progress.visibility = View.VISIBLE
                }

                // Every navigation is loaded inside this WebView with the progress view shown.
                // Returning true marks the URL as handled here, so it is not passed on to another
                // app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    binding.progress.visibility = View.VISIBLE
                    view.loadUrl(url!!)
                    return true
                }
            }
        }

        binding.webView.settings.javaScriptEnabled = true
        val ext = AttachmentOpener.stripExtension(resourceLink)

        // Links whose stripped extension contains "pdf" open in the Google Docs viewer; the
        // whole link is encoded as a query value, so "a b.pdf" becomes "a%20b.pdf".
        if (ext?.contains("pdf") == true) {
            binding.webView.setMixedContentAllowed(false)
            binding.webView.settings.userAgentString = userAgent
            binding.webView.isVerticalScrollBarEnabled = true
            binding.webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(resourceLink!!))

        } else {

            if (!resourceLink!!.startsWith("http")) {
                resourceLink = "https://$resourceLink"
            }

            binding.webView.loadUrl(resourceLink!!)
        }

        binding.txtTitle.setOnClickListener {
            onCloseClick()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the binding still holds it.
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        binding.webView.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one. onResume undoes both calls in reverse order.
        binding.webView.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.resumeTimers()
        binding.webView.onResume()
    }

    private fun onCloseClick() {
        finish()
    }
}
