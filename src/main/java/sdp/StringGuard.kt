package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringGuard(public val value: String)
