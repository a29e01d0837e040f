/*
 * Inline wrapper that gives a consumer id string its own type. Its generated toString prints
 * ConsumerId(value=...).
 */
package consumer

@JvmInline
internal value class ConsumerId(val value: String)
