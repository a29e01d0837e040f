// Stand-in for the WebRTC engine's application-context holder (the relocated libwebrtc that the
// meeting kit bundles; a device engine that is not rebuilt here). It keeps the context that the
// engine's initialisation hands it.
package realtimekit.org.webrtc

import android.content.Context

object ApplicationContextProvider {
    private var applicationContext: Context? = null

    fun initialize(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

    fun getApplicationContext(): Context =
        applicationContext ?: throw IllegalStateException("WebRTC is not initialized")
}
