package util

/** Shortens display names for name tags: a name longer than the limit is cut and ends in "...". */
object NameTruncator {
    fun truncate(name: String, maxLength: Int): String {
        val limit = maxLength.coerceAtLeast(0)
        return if (name.length <= limit) name else name.take(limit).trimEnd() + "..."
    }
}
