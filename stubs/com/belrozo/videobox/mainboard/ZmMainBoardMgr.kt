// Stand-in for the PT app core's main board (native, not rebuilt), which is up once the core has
// started; this process starts it at once.
package com.belrozo.videobox.mainboard

object ZmMainBoardMgr {
    class Mainboard internal constructor() {
        fun isInitialized(): Boolean = true
    }

    private val mainboard = Mainboard()

    @JvmStatic fun getMainboard(): Mainboard? = mainboard
}
