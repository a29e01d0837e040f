/*
 * Wraps a Controller as the meeting's public entry point. Listener registration and service
 * lookups pass straight through to it, while init, join, leave and release are launched as
 * coroutines on a one-at-a-time IO scope and return at once. Each of those four catches any
 * exception from its controller call, logs it through MeetingLogger and hands a MeetingError to
 * the caller's onFailure on the main thread. The controller receives the success callbacks for
 * init, join and release, while leaveRoom calls onSuccess itself once leaveMeeting returns.
 */
package app.participant

import app.chat.ChatListener
import app.chat.ChatSession
import app.host.ParticipantEventListener
import app.host.RoomParticipants
import app.meeting.config.AuthConfig
import app.meeting5.MetaControllerFacade
import app.participant2.LocalParticipant
import app.participant2.MeetingListener
import plugin.realtime.PluginListener
import plugin.realtime.PluginsService
import app.polls2.PollsInteractor
import app.polls2.PollsView
import app.realtime.PlatformUtilsProvider
import app.recording.RecordingCommands
import app.recording.RecordingStateListener
import app.stage.RealtimeKitStage
import app.stage.StageListener
import app.waitlist.WaitlistListener
import controller.Controller
import core.MeetingRoomEventListener
import errors.MeetingError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livestream.LivestreamFacade
import livestream.LivestreamListener
import observability.MeetingLogger

class RealtimeKitMeeting(rtkPlatformUtilsProvider: PlatformUtilsProvider) {
    /**
     * Built from the platform provider when the meeting is constructed; every listener, service
     * accessor and lifecycle call in this class goes through this one instance.
     */
    private var client: Controller = Controller(rtkPlatformUtilsProvider)
    /**
     * One operation at a time on the IO pool, so meeting operations never run in parallel, though
     * they can still interleave where a call suspends; no thread is kept for the meeting.
     */
    private val scope =
        CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Registers the listener in two places, the controller's meeting-room listener set and its
     * event hub, so it receives events from both; removeMeetingRoomEventListener undoes both
     * registrations.
     */
    fun addMeetingRoomEventListener(meetingRoomEventListener: MeetingRoomEventListener) {
        client.meetingRoomListeners().addListener(meetingRoomEventListener)
        client.eventHub().addMeetingRoomListener(meetingRoomEventListener)
    }

    fun addParticipantsEventListener(participantsEventListener: ParticipantEventListener) {
        client.participantListeners().addListener(participantsEventListener)
    }

    fun addPluginsEventListener(pluginsEventListener: PluginListener) {
        client.pluginListeners().addListener(pluginsEventListener)
    }

    fun addPollsEventListener(pollsEventListener: PollsView) {
        client.pollListeners().addListener(pollsEventListener)
    }

    fun addRecordingEventListener(recordingEventListener: RecordingStateListener) {
        client.recordingListeners().addListener(recordingEventListener)
    }

    fun addSelfEventListener(selfEventListener: MeetingListener) {
        client.selfListeners().addListener(selfEventListener)
    }

    fun addStageEventListener(stageEventListener: StageListener) {
        client.stageListeners().addListener(stageEventListener)
    }

    fun addWaitlistEventListener(waitlistEventListener: WaitlistListener) {
        client.waitlistListeners().addListener(waitlistEventListener)
    }

    /**
     * Passes the values to MeetingLogger directly rather than through the client, so this call
     * does not touch this meeting's controller.
     */
    fun setPlatformInfo(name: String, version: String) {
        MeetingLogger.setSdkInfo(sdkName = name, sdkVersion = version)
    }

    fun removeChatEventListener(chatEventListener: ChatListener) {
        client.chatListeners().removeListener(chatEventListener)
    }

    /**
     * Livestream listeners are kept only on the event hub, not in a listener set of their own;
     * addLivestreamEventListener at the end of the class is the matching add.
     */
    fun removeLivestreamEventListener(livestreamEventListener: LivestreamListener) {
        client.eventHub().removeLivestreamListeners(livestreamEventListener)
    }

    fun removeMeetingRoomEventListener(meetingRoomEventListener: MeetingRoomEventListener) {
        client.meetingRoomListeners().removeListener(meetingRoomEventListener)
        client.eventHub().removeMeetingRoomListeners(meetingRoomEventListener)
    }

    fun removeParticipantsEventListener(participantsEventListener: ParticipantEventListener) {
        client.participantListeners().removeListener(participantsEventListener)
    }

    fun removePluginsEventListener(pluginsEventListener: PluginListener) {
        client.pluginListeners().removeListener(pluginsEventListener)
    }

    fun removePollsEventListener(pollsEventListener: PollsView) {
        client.pollListeners().removeListener(pollsEventListener)
    }

    fun removeRecordingEventListener(recordingEventListener: RecordingStateListener) {
        client.recordingListeners().removeListener(recordingEventListener)
    }

    fun removeSelfEventListener(selfEventListener: MeetingListener) {
        client.selfListeners().removeListener(selfEventListener)
    }

    fun removeStageEventListener(stageEventListener: StageListener) {
        client.stageListeners().removeListener(stageEventListener)
    }

    fun removeWaitlistEventListener(waitlistEventListener: WaitlistListener) {
        client.waitlistListeners().removeListener(waitlistEventListener)
    }

    /**
     * Each service here is a getter, so every read asks the controller again instead of holding a
     * reference in this class.
     */
    val chatService: ChatSession get() = client.chatService()

    /**
     * A function rather than a property, but it also asks the controller on every call.
     */
    fun getLivestreamService(): LivestreamFacade = client.livestreamService()

    val selfService: LocalParticipant get() = client.selfService()

    val participantService: MetaControllerFacade get() = client.metaService()

    val meetingRoomService: RoomParticipants get() = client.roomParticipants()

    val mediaService: PluginsService get() = client.pluginsService()

    val pollsService: PollsInteractor get() = client.pollsService()

    val recordingService: RecordingCommands get() = client.recordingService()

    val stageService: RealtimeKitStage get() = client.stageService()

    /**
     * The controller receives this meeting object, the auth config and both callbacks, and reports
     * its own outcome through those callbacks.
     */
    fun init(
        meetingInfo: AuthConfig,
        onSuccess: () -> Unit,
        onFailure: (meetingError: MeetingError) -> Unit,
    ) {
        scope.launch {
            try {
                client.initMeeting(this@RealtimeKitMeeting, meetingInfo, onSuccess, onFailure)
            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitMeeting::init::${e.message}", e)
                // Fire-and-forget on a new MainScope: the serial IO slot is released without
                // waiting for onFailure to run.
                MainScope().launch {
                    onFailure(MeetingError.ErrorResult(e.message))
                }
            }
        }
    }

    fun joinRoom(onSuccess: () -> Unit, onFailure: (meetingError: MeetingError) -> Unit) {
        scope.launch {
            try {
                client.joinMeeting(onSuccess, onFailure)

            } catch (e: Exception) {
                // Unlike the MainScope launches elsewhere, withContext suspends this coroutine
                // until onFailure returns. The stack trace and log therefore come after the
                // callback, and the next queued operation waits for it as well.
                withContext(Dispatchers.Main) {
                    onFailure(MeetingError.FailureResult(e.message))
                }
                e.printStackTrace()
                MeetingLogger.errorWithCause("RealtimeKitMeeting::join_room_error ${e.message}", e)
            }
        }
    }

    fun leaveRoom(onSuccess: () -> Unit, onFailure: (meetingError: MeetingError) -> Unit) {
        scope.launch {
            try {
                client.leaveMeeting()
                // onSuccess runs on the main thread only after leaveMeeting returns without
                // throwing, and the serial scope stays busy until the callback finishes.
                withContext(Dispatchers.Main) {
                    onSuccess()
                }

            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitMeeting::leave_room_error", e)
                // The failure path reports LeaveFailureResult and, unlike the success path above,
                // does not wait for the callback.
                MainScope().launch {
                    onFailure(MeetingError.LeaveFailureResult(e.message))
                }
            }
        }
    }

    /**
     * As with init, the controller gets both callbacks and reports its own outcome; this wrapper
     * only adds the catch-and-report below.
     */
    fun release(onSuccess: () -> Unit, onFailure: (meetingError: MeetingError) -> Unit) {
        scope.launch {
            try {
                // An exception thrown here is logged and reported through onFailure.
                client.releaseMeeting(onSuccess, onFailure)

            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitMeeting::release_error", e)
                MainScope().launch {
                    onFailure(MeetingError.ErrorResult(e.message))
                }
            }
        }
    }

    /**
     * Uses the same chat listener set that removeChatEventListener removes from.
     */
    fun addChatEventListener(chatEventListener: ChatListener) {
        client.chatListeners().addListener(chatEventListener)
    }

    fun addLivestreamEventListener(livestreamEventListener: LivestreamListener) {
        client.eventHub().addLivestreamListeners(livestreamEventListener)
    }
}
