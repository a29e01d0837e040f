package participants

/** A participant of the room as the grid names it: the room's host session of that peer. */
typealias RoomParticipant = app.host.RoomHostSession
