/*
 * Implements an androidx.startup Initializer whose create passes the Context to
 * ApplicationContextProvider.initialize and returns that object; it declares no dependencies.
 */
package com.evtavia.webrtckmp

import android.content.Context
import androidx.startup.Initializer
import realtimekit.org.webrtc.ApplicationContextProvider

internal class WebRtcInitializer : Initializer<ApplicationContextProvider> {
    override fun create(context: Context): ApplicationContextProvider {
        ApplicationContextProvider.initialize(context)
        return ApplicationContextProvider
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
