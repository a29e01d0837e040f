package sdp

/**
 * Only port is required; netType, ipVer and address may each be null.
 */
data class SdpRtcp(
  val port: Long,
  val netType: String?,
  val ipVer: Long?,
  val address: String?,
)
