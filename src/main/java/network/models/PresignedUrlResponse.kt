/*
 * Wraps presigned locations under one required data key for decoding.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlResponse(
    val data: PresignedUrlData
)
