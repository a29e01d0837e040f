/*
 * Maps the preset's ui block for kotlinx.serialization, turning the design token strings into
 * enums.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The "ui" block of a participant preset: the design tokens the meeting screens are drawn with. */
@Serializable
data class UserPresetUI(
    @SerialName("design_tokens") val designTokens: DesignTokens
) {
    @Serializable
    data class DesignTokens(
        @SerialName("border_radius") val borderRadius: BorderRadiusType,
        @SerialName("border_width") val borderWidth: BorderWidthType,
        val colors: UserPresetDesignColors
    )
}

/**
 * Each SerialName ties a JSON string to a constant, so "extra-rounded" decodes to EXTRA_ROUNDED; a
 * string not listed makes decoding the whole preset fail.
 */
@Serializable
enum class BorderRadiusType {
    @SerialName("sharp") SHARP,
    @SerialName("rounded") ROUNDED,
    @SerialName("extra-rounded") EXTRA_ROUNDED,
    @SerialName("circular") CIRCULAR
}

@Serializable
enum class BorderWidthType {
    @SerialName("none") NONE,
    @SerialName("thin") THIN,
    @SerialName("fat") FAT
}
