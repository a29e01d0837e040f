/*
 * Gates touch input on a WebView by the access-control string in the plugin's config. A listener
 * passed to setOnTouchListener is installed only while that value is "FULL_ACCESS", so it is
 * dropped before setPlugin runs. "VIEW_ONLY" installs a listener that consumes every event.
 */
package com.mireto.realtimekit.plugins

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import plugin.realtime.RealtimePlugin

internal class RtkPluginWebView : WebView {
    private var plugin: RealtimePlugin? = null

    constructor(context: Context) : super(context)

    /**
     * Returning true marks each event as consumed.
     */
    private fun blockAllTouches(view: View, event: MotionEvent): Boolean {
        return true
    }

    override fun setOnTouchListener(listener: OnTouchListener?) {
        val accessControl = plugin?.config?.accessControl
        if (accessControl == "FULL_ACCESS") {
            super.setOnTouchListener(listener)
        }
    }

    fun setPlugin(rtkPlugin: RealtimePlugin) {
        plugin = rtkPlugin
        val accessControl = rtkPlugin.config.accessControl
        if (accessControl == "VIEW_ONLY") {
            // Calling super bypasses the access check in the override above.
            super.setOnTouchListener(::blockAllTouches)
        }
    }
}
