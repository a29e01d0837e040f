package sdp

/**
 * Gives one String its own inline-class type without adding any validation.
 */
inline class SdpMediaHelper(val value: String)
