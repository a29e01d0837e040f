package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringConvert(public val value: String)
