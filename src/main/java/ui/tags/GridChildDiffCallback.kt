/*
 * Tells ListAdapter's diffing which tiles belong to the same participant and when a tile must be
 * rebound.
 */
package ui.tags

import androidx.recyclerview.widget.DiffUtil

class GridChildDiffCallback : DiffUtil.ItemCallback<GridChildData>() {
    override fun areItemsTheSame(
        oldItem: GridChildData,
        newItem: GridChildData
    ): Boolean = oldItem.participant.id == newItem.participant.id

    /**
     * Contents compare screen share, audio, layout type and the active flag but not span, so a
     * change only in span triggers no rebind.
     */
    override fun areContentsTheSame(
        oldItem: GridChildData,
        newItem: GridChildData
    ): Boolean = oldItem.participant.id == newItem.participant.id &&
            oldItem.participant.isScreenShareEnabled() == newItem.participant.isScreenShareEnabled() &&
            oldItem.participant.isAudioEnabled() == newItem.participant.isAudioEnabled() &&
            oldItem.type == newItem.type && oldItem.isActive == newItem.isActive
}
