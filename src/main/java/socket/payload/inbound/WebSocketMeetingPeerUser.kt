/*
 * Holds a remote peer as received over the socket, with defaults for fields the message leaves
 * out. Its companion turns the peer into a RoomHostSession for a non-local participant. It builds
 * ParticipantFlags from the payload flags, recorder type and hidden flag. It passes in the local
 * participant's host permissions and the two controllers. Mic, camera, stage and host state are
 * set on the new session after it is built.
 */
package socket.payload.inbound

import app.host.ParticipantController
import app.host.RoomHostSession
import app.participant.ParticipantFlags
import app.participant2.LocalParticipant
import app.realtime.host.HostController
import app.stage.StageStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import socket.payload.SocketPayload

/**
 * The SerialName is the class's serial name, which kotlinx.serialization uses as the type
 * discriminator in polymorphic encoding. JsonNames lets the name field decode from either "name"
 * or "displayName".
 */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser")
data class WebSocketMeetingPeerUser(
    val id: String,
    val userId: String,
    @JsonNames("name", "displayName")
    val name: String? = null,
    val device: Device? = null,
    val picture: String? = null,
    val isHost: Boolean? = null,
    val webinarHiddenParticipant: Boolean = false,
    val flags: Flags = Flags(),
    @SerialName("clientSpecificId")
    val customParticipantId: String? = null,
    var audioMuted: Boolean = false,
    val hiddenParticipant: Boolean = false,
    @SerialName("metadata")
    val participantMetadata: ParticipantMetadata = ParticipantMetadata(),
    val stageStatus: WebSocketStageStatus = WebSocketStageStatus.OFF_STAGE,
    val requestToJoinType: WebSocketRequestToJoinType? = null,
    @SerialName("preset")
    val presetType: String? = null,
    var videoEnabled: Boolean? = null,
    val recorderType: WebSocketRecorderType = WebSocketRecorderType.NONE,
) : SocketPayload() {
    companion object {
        // Returns null when the peer is the local participant itself.
        fun toMeetingParticipant(
            meetingPeerUser: WebSocketMeetingPeerUser,
            self: LocalParticipant,
            participantController: ParticipantController,
            hostController: HostController
        ): RoomHostSession? {
            // Matching is on id, not userId.
            if (meetingPeerUser.id == self.id) return null
            // recorder is true for every recorder type except NONE.
            val flagsPayload = ParticipantFlags(
                canScreenShare = meetingPeerUser.flags.canScreenShare,
                canPresent = meetingPeerUser.flags.canPresent,
                canRecord = meetingPeerUser.flags.canRecord,
                recorder = meetingPeerUser.recorderType != WebSocketRecorderType.NONE,
                hidden = meetingPeerUser.hiddenParticipant,
            )
            // Missing name, custom id and preset name become empty strings. The preset name comes from metadata, not from the top-level "preset"
            // field.
            return RoomHostSession(
                id = meetingPeerUser.id,
                userId = meetingPeerUser.userId,
                name = meetingPeerUser.name ?: "",
                customId = meetingPeerUser.customParticipantId ?: "",
                isLocalParticipant = false,
                presetCustomId = meetingPeerUser.picture,
                flags = flagsPayload,
                presetName = meetingPeerUser.participantMetadata.presetName ?: "",
                selfHostPermissions = self.permissions.host,
                participantController = participantController,
                hostController = hostController,
            ).apply {
                // audioMuted defaults to false, so a peer whose message has no audioMuted field
                // starts with the mic enabled.
                micEnabled = !meetingPeerUser.audioMuted
                // When videoEnabled is null, cameraEnabled keeps the value RoomHostSession gave
                // it.
                meetingPeerUser.videoEnabled?.also {
                    cameraEnabled = it
                }
                // toStageStatus is resolved in StageStatus's scope, which with() supplies as the
                // receiver.
                stageStatus = with(StageStatus) { meetingPeerUser.stageStatus.toStageStatus() }
                // Both a null and a false isHost give false.
                isHost = meetingPeerUser.isHost == true
            }
        }
    }
}
