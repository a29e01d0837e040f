package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringHash(public val value: String)
