/*
 * Answers a plugin's ready event with a viewer configuration, for learners only. It applies to
 * events from the plugin whose id equals pluginId, and only when the local preset is neither
 * webinar_presenter nor group_call_host. It then finds the first active participant with one of
 * those presets and tells the plugin to follow that user, with the current dark mode from the
 * shared configMap.
 */
package com.galridex.reader.activity

import plugin.realtime.PluginListener
import plugin.realtime.RealtimePlugin

class PluginEventListener internal constructor(
    private val pluginId: String,
    private val activity: DyteMeetingActivity,
    private val configMap: HashMap<String, Any>
) : PluginListener {

    override fun onPluginEvent(plugin: RealtimePlugin, eventName: String, payload: Any?) {
        super.onPluginEvent(plugin, eventName, payload)
        if (plugin.id == pluginId) {
            val meeting = activity.meeting
            // Hosts and presenters do not follow anyone on the plugin.
            if (meeting == null || (meeting.selfService.presetName != "webinar_presenter" && meeting.selfService.presetName != "group_call_host")) {
                // With no presenter or host among the active participants, or no meeting at all,
                // follow is null and toString sends the text null.
                val follow = activity.meeting?.meetingRoomService?.activeParticipants
                    ?.filter { it.presetName == "webinar_presenter" || it.presetName == "group_call_host" }
                    ?.firstOrNull()
                    ?.userId
                if (eventName == "ready") {
                    // configMap must hold a Boolean under darkMode. initMeeting and
                    // MeetingConfigListener both store one there.
                    plugin.sendEvent(
                        "config", mapOf(
                            "eventName" to "config",
                            "follow" to follow.toString(),
                            "role" to "viewer",
                            "zenMode" to true,
                            "darkMode" to configMap["darkMode"] as Boolean,
                            "infiniteCanvas" to false
                        )
                    )
                }
            }
        }
    }
}
