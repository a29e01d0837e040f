/*
 * Keeps the plugin's dark mode in step with participant custom events. Any custom event may carry
 * an enabled flag that updates the shared darkMode box, and the refreshed configMap is then sent
 * to each meeting plugin whose id equals pluginId.
 */
package com.galridex.reader.activity

import app.host.ParticipantEventListener
import kotlin.jvm.internal.Ref

class MeetingConfigListener internal constructor(
    configMap: HashMap<String, Any>,
    darkMode: Ref.BooleanRef,
    activity: DyteMeetingActivity,
    pluginId: String
) : ParticipantEventListener {
    private val configMap: HashMap<String, Any>

    private val darkMode: Ref.BooleanRef

    private val activity: DyteMeetingActivity

    private val pluginId: String

    init {
        this.configMap = configMap
        this.darkMode = darkMode
        this.activity = activity
        this.pluginId = pluginId
    }

    override fun onCustomEvent(type: String, payload: Map<String, Any?>) {
        val isDarkModeNew = payload["enabled"]
        if (isDarkModeNew != null) {
            // An enabled value that is not a Boolean throws ClassCastException. When it is absent
            // the previous mode stays, but the config is still resent.
            darkMode.element = isDarkModeNew as Boolean
        }
        configMap["eventName"] = "config"
        configMap["darkMode"] = darkMode.element
        activity.meeting?.mediaService?.getPlugins()?.forEach {
            if (it.id == pluginId) {
                // Send the updated config to the plugin
                it.sendEvent("config", configMap)
            }
        }
    }
}
