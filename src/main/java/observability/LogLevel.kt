package observability

/** Severity of a log entry kept by MeetingLogger. */
enum class LogLevel {
    Debug,
    Info,
    Warn,
    Error
}
