package com.evtavia.webrtckmp

import V9.I0_2
import Vc.v_2
import android.content.Context
import androidx.startup.Initializer

/**
 * androidx.startup calls create() at app start, after the initializers listed by dependencies().
 */
internal class WebRtcInitializer : Initializer<I0_2> {
    override fun create(context: Context): I0_2 {
        I0_2.o(context)
        return I0_2
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return v_2.r()
    }
}
