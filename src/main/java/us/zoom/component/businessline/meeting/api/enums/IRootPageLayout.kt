/*
 * Root page layout values; getNameForOrdinal turns an ordinal into its name or an error string.
 */
package us.zoom.component.businessline.meeting.api.enums

enum class IRootPageLayout {
    None,
    Speaker,
    Gallery;

    companion object {
        fun getNameForOrdinal(ordinal: Int): String {
            return entries.getOrNull(ordinal)?.name ?: "Error! Invalid Ordinal"
        }
    }
}
