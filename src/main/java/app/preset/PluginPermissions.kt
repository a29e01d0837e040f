/*
 * Copies the plugin permission block of a participant preset into a local record.
 */
package app.preset

import network.models.ParticipantPreset

data class PluginPermissions(
    val canClose: Boolean,
    val canLaunch: Boolean,
    val canEditAcl: Boolean,
    val config: Map<*, *>
) {
    companion object {
        /**
         * canLaunch takes the preset's canStart flag, and canEditAcl is always false whatever the
         * preset says.
         */
        fun from(participantPreset: ParticipantPreset) = PluginPermissions(
            canClose = participantPreset.permissions.plugins.canClose,
            canLaunch = participantPreset.permissions.plugins.canStart,
            canEditAcl = false,
            config = participantPreset.permissions.plugins.config
        )
    }
}
