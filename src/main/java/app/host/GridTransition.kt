package app.host

/**
 * Result of computing grid transition for participants.
 */
data class GridTransition(
    val toActivate: Set<String>,
    val toDeactivate: Set<String>
)
