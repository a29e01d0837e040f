package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringWrap(public val value: String)
