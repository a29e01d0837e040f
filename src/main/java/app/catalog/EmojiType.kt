/*
 * Holds one emoji together with the label shown for it.
 */
package app.catalog

data class EmojiType(
	val emoji: String,
	val label: String
)
