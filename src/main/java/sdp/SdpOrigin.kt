package sdp

/**
 * Six origin fields: sessionId, sessionVersion and ipVer are Longs, the other three Strings.
 */
data class SdpOrigin(
  val username: String,
  val sessionId: Long,
  val sessionVersion: Long,
  val netType: String,
  val ipVer: Long,
  val address: String,
)
