package app.meeting5

/** The two media transports of a meeting. */
enum class MediaTransport {
    CONSUMING,
    PRODUCING
}
