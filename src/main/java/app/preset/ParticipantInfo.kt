/*
 * Converts a network user-data wrapper into a flat participant record with its preset info
 * attached. from reads the preset first, then copies identity fields from the wrapper's
 * participant and fills the remaining fields with fixed defaults.
 */
package app.preset

import network.models.UserDataWrapper

data class ParticipantInfo(
    val id: String,
    val name: String,
    val email: String?,
    val picture: String?,
    val loggedIn: Boolean,
    val customParticipantId: String,
    val organizationId: String,
    val scope: String?,
    val hiddenParticipant: Boolean,
    val isRecorder: Boolean,
    val presetInfo: PresetInfo
) {
    companion object {
        fun from(userData: UserDataWrapper): ParticipantInfo {
            // requireNotNull throws IllegalArgumentException when data is null, so a missing
            // payload fails here before any participant field is read.
            val presetInfo = PresetInfo.from(requireNotNull(userData.data).preset)

            return userData.data.participant.run {
                ParticipantInfo(
                    id = id,
                    name = name ?: "",
                    email = null,
                    picture = userData.data.participant.picture,
                    loggedIn = false,
                    customParticipantId = this.customParticipantId,
                    organizationId = organizationId,
                    scope = null,
                    hiddenParticipant = false,
                    isRecorder = false,
                    presetInfo = presetInfo
                )
            }
        }
    }
}
