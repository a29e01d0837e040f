package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringPass(public val value: String)
