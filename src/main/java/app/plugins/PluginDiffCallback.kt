package app.plugins

import androidx.recyclerview.widget.DiffUtil
import plugin.realtime.RealtimePlugin

class PluginDiffCallback : DiffUtil.ItemCallback<RealtimePlugin>() {

    override fun areItemsTheSame(oldItem: RealtimePlugin, newItem: RealtimePlugin): Boolean {
        return oldItem.pluginId == newItem.pluginId
    }

    /**
     * Only availability is compared, so a change to name or picture alone never rebinds the row.
     */
    override fun areContentsTheSame(oldItem: RealtimePlugin, newItem: RealtimePlugin): Boolean {
        return oldItem.getAvailable() == newItem.getAvailable()
    }
}
