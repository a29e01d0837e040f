package socket2

/** A socket request that got no reply within its timeout. */
class ResponseTimeoutException(message: String) : Exception(message)
