/*
 * Lifts the border radius, border width and colors out of a preset's UI design tokens into one
 * record.
 */
package app.preset

import network.models.BorderRadiusType
import network.models.BorderWidthType
import network.models.ParticipantPreset
import network.models.UserPresetDesignColors

data class RtkDesignToken(
    val borderRadius: BorderRadiusType,
    val borderWidth: BorderWidthType,
    val colors: UserPresetDesignColors
) {
    companion object {
        fun from(participantPreset: ParticipantPreset): RtkDesignToken =
            participantPreset.ui.designTokens.run {
                RtkDesignToken(
                    borderRadius = borderRadius,
                    borderWidth = borderWidth,
                    colors = colors
                )
            }
    }
}
