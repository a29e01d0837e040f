package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringIdentity(public val value: String)
