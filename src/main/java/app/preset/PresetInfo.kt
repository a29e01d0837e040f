/*
 * Builds a participant's preset summary from the network preset, handing permissions and design
 * tokens to their own from factories and wrapping the stream grid size.
 */
package app.preset

import network.models.ParticipantPreset
import network.models.ParticipantPresetConfig
import network.models.WaitingRoomType

data class PresetInfo(
    val config: ParticipantPresetConfig,
    val name: String,
    val waitingRoomType: WaitingRoomType,
    val gridInfo: GridInfo,
    val permissions: SelfPermissions,
    val ui: RtkDesignToken
) {
    companion object {
        fun from(participantPreset: ParticipantPreset): PresetInfo =
            PresetInfo(
                config = participantPreset.config,
                name = participantPreset.name,
                waitingRoomType = WaitingRoomType.valueOf(participantPreset.permissions.waitingRoomType),
                gridInfo = GridInfo(participantPreset.config.streamsConfig.gridSize),
                permissions = SelfPermissions.from(participantPreset),
                ui = RtkDesignToken.from(participantPreset)
            )
    }
}
