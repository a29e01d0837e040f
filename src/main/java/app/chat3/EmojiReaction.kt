/*
 * One floating emoji reaction: its id, glyph and start x in pixels.
 */
package app.chat3

data class EmojiReaction(val id: Int, val emoji: String, val startX: Float)
