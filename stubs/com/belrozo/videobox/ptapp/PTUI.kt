// Stand-in for the PT app core's UI event hub (the native sign-in core is not available):
// it hands the events that LogoutHandler raises to the registered listeners.
package com.belrozo.videobox.ptapp

import us.zoom.proguard.PtUiEventListener

class PTUI private constructor() {
    private val listeners = mutableListOf<PtUiEventListener>()

    fun addPTUIListener(listener: PtUiEventListener) { listeners += listener }
    fun removePTUIListener(listener: PtUiEventListener) { listeners -= listener }
    fun dispatchPTAppEvent(type: Int, data: Long) = listeners.toList().forEach { it.onPTAppEvent(type, data) }

    companion object {
        private val instance = PTUI()
        @JvmStatic fun getInstance() = instance
    }
}
