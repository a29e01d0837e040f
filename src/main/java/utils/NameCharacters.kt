package utils

/** Which characters of a display name count towards its initials: letters and digits. */
object NameCharacters {
    fun isAllowed(ch: Char): Boolean = ch.isLetterOrDigit()
}
