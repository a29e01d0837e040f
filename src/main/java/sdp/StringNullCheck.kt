package sdp

/** Inline wrapper around a string value. */
@JvmInline
public value class StringNullCheck(public val value: String)
