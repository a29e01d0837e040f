package sdp

/**
 * Here payload is a Long, and rate and encoding may both be null.
 */
data class SdpRtp(
  val payload: Long,
  val codec: String,
  val rate: Long?,
  val encoding: String?,
)
