package us.zoom.proguard

/** Events of the PT app core. */
interface PtUiEventListener {
    fun onDataNetworkStatusChanged(connected: Boolean)
    fun onPTAppCustomEvent(type: Int, data: Long)
    fun onPTAppEvent(type: Int, data: Long)
}
