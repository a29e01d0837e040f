/*
 * Carries ParticipantBase's fields plus a Participant object passed in at construction.
 */
package app.bralebex

import app.participant.Participant

class MeetingParticipantItem(id: String, name: String, avatarUrl: String?, val rtkMeetingParticipant: Participant, isLocal: Boolean) : ParticipantBase(id, name, avatarUrl, isLocal)
