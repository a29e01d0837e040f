package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringCompare(public val value: String)
