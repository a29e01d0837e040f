package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringCheck(public val value: String)
