/*
 * Media handler name, defaulting to UnifiedPlan, plus a factory creating handlers.
 */
package media.transport

import media.track.MediaHandler

data class DeviceOptions(
    val handlerName: String = "UnifiedPlan",
    val handlerFactory: () -> MediaHandler
)
