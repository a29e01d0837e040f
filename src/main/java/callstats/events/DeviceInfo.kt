/*
 * Describes the client device as a kotlinx.serialization record for callstats events.
 */
package callstats.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * osName, osVersionName, cpus and memory lack defaults and must always be passed; memory still
 * accepts null.
 */
@Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.events.DeviceInfo")
internal data class DeviceInfo(
    var isMobile: Boolean = true,
    val browserName: String? = null,
    val browserVersion: String? = null,
    var osName: String,
    var osVersionName: String,
    val engineName: String? = null,
    var userAgent: String? = null,
    var cpus: Int,
    var memory: Long?,
    val webGLSupport: Int? = null,
)
