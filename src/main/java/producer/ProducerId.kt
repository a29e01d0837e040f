/*
 * Inline wrapper giving producer ids their own type over a plain String.
 */
package producer

@JvmInline
value class ProducerId(val value: String)
