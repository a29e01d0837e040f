package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringEquality(public val value: String)
