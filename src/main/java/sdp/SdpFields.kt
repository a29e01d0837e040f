package sdp

import parser.ParsedSdpLine

/**
 * Gets the value at index 11 of the parsed line's values.
 */
private fun ParsedSdpLine.SdpContent.getFirstValue(): String = line().values()[11]

/**
 * Gets the value at index 12 of the parsed line's values.
 */
private fun ParsedSdpLine.SdpContent.getSecondValue(): String = line().values()[12]

/**
 * Gets the value at index 13 of the parsed line's values.
 */
private fun ParsedSdpLine.SdpContent.getThirdValue(): String = line().values()[13]

/**
 * Parses a string to Long, returning null for an empty string.
 */
private fun String.toLongOrNullSafe(): Long? = if (isEmpty()) null else toLong()

/**
 * Returns null if the string is empty, otherwise the string itself.
 */
private fun String.emptyToNull(): String? = if (isEmpty()) null else this
