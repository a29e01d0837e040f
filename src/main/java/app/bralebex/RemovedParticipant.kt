/*
 * Carries ParticipantBase's fields plus the RoomHostSession passed in at construction.
 */
package app.bralebex

import app.host.RoomHostSession

class RemovedParticipant(id: String, name: String, avatarUrl: String?, val rtkParticipant: RoomHostSession, isLocal: Boolean) : ParticipantBase(id, name, avatarUrl, isLocal)
