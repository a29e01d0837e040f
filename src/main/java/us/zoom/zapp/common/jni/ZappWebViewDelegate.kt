/*
 * Answers native queries about the WebView: the platform default user agent for the application
 * context and the version reported by WebViewVersionProvider. ZappCommonJni.initialize calls
 * nativeInit to register this delegate with native code. @Keep stops code shrinking from removing
 * or renaming the class.
 */
package us.zoom.zapp.common.jni

import android.webkit.WebSettings
import androidx.annotation.Keep
import us.zoom.proguard.AppContextProvider
import us.zoom.proguard.DebugLog
import us.zoom.proguard.WebViewVersionProvider
import us.zoom.proguard.ZappWebViewApi

@Keep
class ZappWebViewDelegate : ZappWebViewApi {
    companion object {
        private const val TAG = "ZappWebViewDelegate"
    }

    external fun nativeInit()

    override fun GetOriginalUserAgent(webviewGuid: String): String {
        val userAgentStr = WebSettings.getDefaultUserAgent(AppContextProvider.getAppContext())
        DebugLog.e(TAG, "GetOriginalUserAgent: $userAgentStr")
        return userAgentStr
    }

    override fun GetWebviewVersionInUse(): String {
        val webviewVersion = WebViewVersionProvider.getVersion()
        DebugLog.e(TAG, "GetWebviewVersionInUse: $webviewVersion")
        return webviewVersion
    }
}
