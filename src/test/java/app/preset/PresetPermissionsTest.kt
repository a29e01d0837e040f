/*
 * Builds a participant-details JSON reply and decodes it with the shared JsonHolder into
 * UserDataWrapper. ParticipantInfo.from then turns it into a PresetInfo, whose permissions the
 * tests query. The two tests vary only the media can_produce value and an optional run of host
 * flags. The viewer case checks that media is stage-gated, that plugin, poll and private-chat
 * flags map over, and that it has no host permission. The second case checks that allowed media
 * works off stage and that a single host flag counts as a permission.
 */
package app.preset

import app.stage.StageStatus
import network.api.JsonHolder
import network.models.UserDataWrapper
import network.models.WaitingRoomType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The participant-details answer becomes the local user's permissions, which gate media and host actions. */
class PresetPermissionsTest {
    /**
     * The value passed as media sets audio and video can_produce; screenshare stays NOT_ALLOWED.
     * hostFlags is spliced in before "chat", so it must be empty or end in a comma, as in the
     * second test.
     */
    private fun participantDetails(media: String, hostFlags: String) = """
        {"success": true, "data": {
          "participant": {"id": "p1", "name": "Ada", "custom_participant_id": "c1", "organization_id": "o1"},
          "preset": {"id": "pr", "created_at": "t", "updated_at": "t", "name": "webinar_viewer",
            "permissions": {"waiting_room_type": "ON_PRIVILEGED_USER_ENTRY", $hostFlags
              "chat": {"public": {"can_send": true, "text": true, "files": false},
                       "private": {"can_send": true, "can_receive": true, "text": false, "files": true}},
              "polls": {"can_create": false, "can_vote": true, "can_view": true},
              "plugins": {"can_close": true, "can_start": false, "config": {}},
              "media": {"audio": {"can_produce": "$media"}, "video": {"can_produce": "$media"},
                        "screenshare": {"can_produce": "NOT_ALLOWED"}}},
            "ui": {"design_tokens": {"border_radius": "rounded", "border_width": "thin",
              "colors": {"brand": {}, "background": {}, "danger": "#f00", "text": "#fff", "text_on_brand": "#fff",
                         "success": "#0f0", "video_bg": "#000", "warning": "#ff0"}}},
            "config": {"view_type": "WEBINAR", "max_screenshare_count": 1, "max_video_streams": {"mobile": 6}}}}}
    """

    private fun permissionsOf(json: String): PresetInfo =
        ParticipantInfo.from(JsonHolder.json.decodeFromString(UserDataWrapper.serializer(), json)).presetInfo

    @Test
    fun viewerGetsMediaOnlyOnStageAndNoHostControls() {
        // NOT_ALLOWED media together with no host flags makes up the plain viewer case.
        val preset = permissionsOf(participantDetails("NOT_ALLOWED", ""))
        val permissions = preset.permissions

        assertEquals(WaitingRoomType.ON_PRIVILEGED_USER_ENTRY, preset.waitingRoomType)
        // With NOT_ALLOWED media, the off-stage check fails while the on-stage one still passes.
        assertFalse(permissions.canUseMedia(StageStatus.OFF_STAGE))
        assertTrue(permissions.canUseMedia(StageStatus.ON_STAGE))
        // Screen share is allowed once the user is accepted to the stage, but not while the
        // request is still pending.
        assertTrue(permissions.canUseScreenShare(StageStatus.ACCEPTED_TO_JOIN_STAGE))
        assertFalse(permissions.canUseScreenShare(StageStatus.REQUESTED_TO_JOIN_STAGE))
        assertFalse(permissions.hasAnyPermission())
        // The JSON's can_start becomes canLaunch. canEditAcl, which the JSON does not set, comes
        // out false.
        assertEquals(PluginPermissions(canClose = true, canLaunch = false, canEditAcl = false, config = emptyMap<String, Any>()), permissions.plugins)
        assertEquals(PollPermissions(canCreate = false, canVote = true, canView = true), permissions.polls)
        // Private chat's "text": false and "files": true map to canSendText false and canSendFiles
        // true.
        assertEquals(PrivateChatPermissions(canSend = true, canSendText = false, canSendFiles = true, canReceiveMessages = true), permissions.privateChat)
    }

    @Test
    fun hostFlagsAndAllowedMediaOpenTheirActions() {
        val permissions = permissionsOf(participantDetails("ALLOWED", "\"kick_participant\": true,")).permissions

        assertTrue(permissions.canUseMedia(StageStatus.OFF_STAGE))
        assertTrue(permissions.media.canProduceAudio)
        // The single kick_participant flag is enough for hasAnyPermission to return true.
        assertTrue(permissions.hasAnyPermission())
        // Ending the meeting needs its own permission, which kick_participant does not grant.
        assertFalse(permissions.host.canEndMeeting())
    }
}
