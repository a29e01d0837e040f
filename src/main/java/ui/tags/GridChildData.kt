/*
 * Describes one grid tile: participant, span, layout type, active flag.
 */
package ui.tags

import app.participant.Participant

class GridChildData(
    val participant: Participant,
    val span: Int,
    val type: GridLayoutType,
    val isActive: Boolean
)
