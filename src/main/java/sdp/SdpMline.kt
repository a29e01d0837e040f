package sdp

/**
 * Holds type, port, protocol and payloads; payloads stays one unsplit String, port a Long.
 */
data class SdpMline(
  val type: String,
  val port: Long,
  val protocol: String,
  val payloads: String,
)
