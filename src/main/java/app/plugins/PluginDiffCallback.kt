/*
 * Lets the plugin list match rows by id and rebind a row only when its availability flips.
 */
package app.plugins

import androidx.recyclerview.widget.DiffUtil
import plugin.realtime.RealtimePlugin

class PluginDiffCallback : DiffUtil.ItemCallback<RealtimePlugin>() {

    override fun areItemsTheSame(oldItem: RealtimePlugin, newItem: RealtimePlugin): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: RealtimePlugin, newItem: RealtimePlugin): Boolean {
        // A change to only the name or picture does not rebind the row.
        return oldItem.isAvailable() == newItem.isAvailable()
    }
}
