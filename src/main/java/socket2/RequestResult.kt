package socket2

/** A socket request answered with an error event: the event id and the server's message. */
class RequestResult(val eventID: Int, message: String? = null) : Exception(message)
