package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringValue(public val value: String)
