/*
 * Shows plugins in a recycled list, one row each with a name, an icon and a toggle button. Rows
 * are matched and diffed by PluginDiffCallback. Each holder styles its button from the current
 * design tokens once, when it is created. After that, bind fills the row for one plugin and sends
 * button taps to the callback passed into the adapter.
 */
package app.plugins

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.uikit.DrawableIds
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import coil.load
import com.mireto.realtimekit.ui.view.RtkImageButton
import plugin.realtime.RealtimePlugin
import tokens.DesignTokens

class PluginListAdapter(
    private val onActivatePluginClick: (plugin: RealtimePlugin) -> Unit
) : ListAdapter<RealtimePlugin, PluginListAdapter.PluginViewHolder>(PluginDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            LayoutIds.list_item_plugin,
            parent,
            false
        )

        return PluginViewHolder(
            itemView,
            onActivatePluginClick = onActivatePluginClick
        )
    }

    override fun onBindViewHolder(holder: PluginViewHolder, position: Int) =
        holder.bind(getItem(position))

    class PluginViewHolder(
        itemView: View,
        private val onActivatePluginClick: (RealtimePlugin) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val nameView = itemView.findViewById<TextView>(ViewIds.plugin_text_view_name)
        private val iconView = itemView.findViewById<ImageView>(ViewIds.plugin_image_view_icon)
        private val activateButton =
            itemView.findViewById<RtkImageButton>(ViewIds.plugin_rtkimagebutton_activate)

        // Tokens are read once per holder at creation, so a later theme change does not restyle
        // existing rows unless applyDesignTokens is called on them again.
        init {
            applyDesignTokens(ThemeProvider.designTokens)
        }

        fun applyDesignTokens(designTokens: DesignTokens) {
            activateButton.applyDesignTokens(designTokens)
            activateButton.backgroundTintList = ColorStateList.valueOf(
                designTokens.colors.brand
            )
            activateButton.imageTintList = ColorStateList.valueOf(
                designTokens.colors.text.onBrand
            )
        }

        fun bind(plugin: RealtimePlugin) {
            nameView.text = plugin.name
            iconView.load(plugin.picture)

            // The listener is replaced on every bind, so a reused row reports the plugin it now
            // shows rather than the one it held before.
            activateButton.setOnClickListener { onActivateClicked(plugin) }

            // Available plugins show a close icon and the others a plugin icon, which matches the
            // sheet's tap handling: deactivate when available, otherwise activate.
            if (plugin.isAvailable())
                activateButton.setImageResource(DrawableIds.ic_close_24)
            else
                activateButton.setImageResource(DrawableIds.ic_plugin_24)
        }

        private fun onActivateClicked(plugin: RealtimePlugin) {
            onActivatePluginClick(plugin)
        }
    }
}
