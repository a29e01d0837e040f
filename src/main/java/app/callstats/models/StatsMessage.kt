package app.callstats.models

import callstats.events.EventChunk
import kotlinx.serialization.Serializable
import models.AuthPayload

/** What the call-stats collector is posted: the peer the entries are of, and the entries. */
@Serializable
internal class StatsMessage(val auth: AuthPayload, val payload: EventChunk)
