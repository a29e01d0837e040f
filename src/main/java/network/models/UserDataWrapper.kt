package network.models

import kotlinx.serialization.Serializable

/**
 * Wrapper with a success flag and either the data or an error.
 */
@Serializable
data class UserDataWrapper(
    val success: Boolean,
    val data: ParticipantDataWrapper? = null,
    val error: ApiError? = null
)
