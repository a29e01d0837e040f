/*
 * Sorts producers into four types from their kind and screen-share flag.
 */
package producer

enum class ProducerType {
    CAM,
    MIC,
    SCREENSHARE_VIDEO,
    SCREENSHARE_AUDIO;

    companion object {
        /**
         * A kind other than "video" or "audio", such as "data", throws IllegalStateException.
         */
        fun fromState(state: ProducerState): ProducerType {
            return when (state.kind) {
                "video" -> if (state.isScreenShare) SCREENSHARE_VIDEO else CAM
                "audio" -> if (state.isScreenShare) SCREENSHARE_AUDIO else MIC
                else -> error("Unknown producer type: ${state.kind}")
            }
        }
    }
}
