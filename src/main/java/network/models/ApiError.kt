package network.models

import kotlinx.serialization.Serializable

/** The `error` object of a failed REST reply: `{success: false, error: {code, message}}`. */
@Serializable
data class ApiError(
    val code: Int? = null,
    val message: String? = null,
)
