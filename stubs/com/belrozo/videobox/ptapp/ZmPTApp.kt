// Stand-in for the PT app core (native, not rebuilt): its common app keeps the client interaction
// events that the settings screens report, as the core would send them to telemetry.
package com.belrozo.videobox.ptapp

class ZmPTApp private constructor() {
    /** One reported interaction: the event's string id number and page id. */
    data class Interaction(val stringId: Int, val pageId: Int)

    class CommonApp internal constructor() {
        val interactions = mutableListOf<Interaction>()

        fun trackingClientInteract(
            eventType: Int, stringId: Int, text: String, pageId: Int, featureId: Int,
            value: Int, deviceId: String, extra: String, source: Int,
        ) {
            interactions += Interaction(stringId, pageId)
        }
    }

    private val commonApp = CommonApp()

    fun getCommonApp(): CommonApp = commonApp

    companion object {
        private val instance = ZmPTApp()

        @JvmStatic fun getInstance(): ZmPTApp = instance
    }
}

/** The device's id, as the core reports it. */
object SystemInfoHelper {
    @JvmStatic fun getDeviceId(): String = android.os.Build.FINGERPRINT.hashCode().toString(16)
}
