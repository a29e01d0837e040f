/*
 * Serializable colour palette, with brand and background as string-keyed maps and every other
 * colour as a single string.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys text_on_brand and video_bg; no field has a default, so
 * decoding fails if any key is missing.
 */
@Serializable
data class UserPresetDesignColors(
    val brand: Map<String, String>,
    val background: Map<String, String>,
    val danger: String,
    val text: String,
    @SerialName("text_on_brand") val textOnBrand: String,
    val success: String,
    @SerialName("video_bg") val videoBg: String,
    val warning: String
)
