package bridge

import android.webkit.JavascriptInterface

/** "MicJSInterface" of the web page: the page tells whether its microphone button was pressed. */
class MicJsInterface {
    @Volatile
    private var micClicked = false

    fun isMicClicked() = micClicked

    @JavascriptInterface
    fun setMicClicked(clicked: Boolean) {
        micClicked = clicked
    }
}
