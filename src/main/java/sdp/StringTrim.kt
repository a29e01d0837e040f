package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringTrim(public val value: String)
