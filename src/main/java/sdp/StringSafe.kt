package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringSafe(public val value: String)
