/*
 * Models meeting events as a sealed hierarchy: singleton objects mark events that carry no data,
 * and subclasses carry the error, state, count or meeting that goes with the event. Because the
 * class is sealed, a when over MeetingEvent can be exhaustive without an else branch.
 */
package app.meeting2

import errors.MeetingError
import app.meeting5.MediaConnectionUpdate
import app.participant.RealtimeKitMeeting
import app.participant2.LocalParticipant
import connection.ConnectionState
import livestream.LivestreamState
import media.spotlight.ActiveTab

sealed class MeetingEvent {
	object Reconnecting : MeetingEvent()
	class Failed(val error: MeetingError) : MeetingEvent()
	class ErrorRaised(val error: MeetingError) : MeetingEvent()
	class Joined(val meeting: RealtimeKitMeeting) : MeetingEvent()
	class StateChanged(val oldState: LivestreamState, val newState: LivestreamState) : MeetingEvent()
	class StatusChanged(val newState: ConnectionState) : MeetingEvent()
	class ProgressUpdated(val count: Int) : MeetingEvent()
	/**
	 * participant is private, so receivers can read only meeting from this event.
	 */
	class ParticipantChanged(private val participant: LocalParticipant, val meeting: RealtimeKitMeeting) : MeetingEvent()
	object Ended : MeetingEvent()
	class UpdateReceived(val update: MediaConnectionUpdate) : MeetingEvent()
	/**
	 * The list is star-projected, so its elements read back only as Any?.
	 */
	class ScreenSharesChanged(val screenShares: MutableList<*>) : MeetingEvent()
	class PluginsChanged(val activePlugins: MutableList<*>) : MeetingEvent()
	class TabChanged(val activeTab: ActiveTab, val meeting: RealtimeKitMeeting) : MeetingEvent()
	class MessageShown(val message: String) : MeetingEvent()
	object Stopped : MeetingEvent()
	object Started : MeetingEvent()
	object Paused : MeetingEvent()
	object Resumed : MeetingEvent()
}
