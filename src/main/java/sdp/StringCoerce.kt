package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringCoerce(public val value: String)
