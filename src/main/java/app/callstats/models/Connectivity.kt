package app.callstats.models

import kotlinx.serialization.Serializable

/** Which ICE candidate kinds could connect: direct (host), through NAT (reflexive), through TURN (relay). */
@Serializable
data class Connectivity(
    val host: Boolean? = null,
    val reflexive: Boolean? = null,
    val relay: Boolean? = null,
)
