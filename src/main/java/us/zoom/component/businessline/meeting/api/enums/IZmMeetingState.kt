/*
 * Meeting states in declared order; getNameForOrdinal turns an ordinal into its name, e.g. 4 gives
 * Failed.
 */
package us.zoom.component.businessline.meeting.api.enums

enum class IZmMeetingState {
    Idle,
    Preparing,
    Prepared,
    Ready,
    Failed,
    Leaving,
    Leaved,
    Releasing,
    Released;

    companion object {
        fun getNameForOrdinal(ordinal: Int): String {
            return entries.getOrNull(ordinal)?.name ?: "Error! Invalid Ordinal"
        }
    }
}
