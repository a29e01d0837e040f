/*
 * Presents the meeting's plugins in a bottom sheet that opens fully expanded, with rounded top
 * corners. Once the view exists, it builds the header and list, registers a listener on the
 * meeting and fills the list from the media service's plugin states. Close and ready events refill
 * the list, and the listener is removed when the view is destroyed. Tapping a row deactivates an
 * available plugin or activates any other, then dismisses the sheet.
 */
package app.plugins

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import app.uikit.DimenIds
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import decoration.SpacingItemDecoration
import plugin.realtime.PluginListener
import plugin.realtime.RealtimePlugin
import tokens.CornerRadius
import java.util.ArrayList

class PluginsBottomSheet : BottomSheetDialogFragment() {

    private lateinit var pluginsRecyclerView: RecyclerView
    private lateinit var pluginListAdapter: PluginListAdapter
    private lateinit var noPluginsTextView: TextView

    /**
     * Resolved on first use from the shared registry. Here it is only used for plugin states and
     * listener registration.
     */
    private val pluginsViewModel: RealtimeKitMeeting by lazy { createPluginsViewModel() }

    /**
     * Opened events do nothing here, and only close and ready events refresh the rows.
     */
    private val pluginListener = object : PluginListener {
        override fun onPluginOpened(plugin: RealtimePlugin) {
        }

        override fun onPluginClosed(plugin: RealtimePlugin) {
            super.onPluginClosed(plugin)
            refreshList()
        }

        override fun onPluginReady(plugin: RealtimePlugin) {
            super.onPluginReady(plugin)
            refreshList()
        }
    }

    private fun createPluginsViewModel() =
        ChatRegistry.uiKitManager.meeting

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs before super.onCreate, ahead of onCreateDialog, so the dialog is built
        // with the sheet theme.
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Expansion waits for the show event, when the sheet container is part of the dialog's
        // layout.
        dialog.setOnShowListener { expandBottomSheet(dialog, it) }
        return dialog
    }

    private fun expandBottomSheet(dialog: Dialog, it: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        // If the standard sheet container is not found, the sheet keeps its default state.
        val bottomSheet = bottomSheetDialog
            .findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
            ?: return
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed set, dragging the sheet down dismisses it instead of stopping at a
        // collapsed height.
        behaviour.skipCollapsed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(LayoutIds.bottom_sheet_plugins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = requireDialog() as BottomSheetDialog
        dialog.setDismissWithAnimation(true)

        val background = GradientDrawable().apply {
            setColor(ThemeProvider.designTokens.colors.background.surface)

            val cornerRadius = ThemeProvider.designTokens.cornerRadius.toPx(
                CornerRadius.DimensionUnit.TWO,
                requireContext().resources.displayMetrics.density
            )
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top corners are rounded.
            cornerRadii = floatArrayOf(
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                0f,
                0f,
                0f,
                0f
            )
        }
        view.findViewById<View>(ViewIds.clPluginsContainer).background = background

        setupHeader(view)
        setupRecyclerView(view)
        // refreshList needs the lateinit views and adapter set by setupRecyclerView, so both the
        // listener and the first refresh come after that call.
        pluginsViewModel.addPluginsEventListener(pluginListener)
        refreshList()
    }

    override fun onDestroyView() {
        // Removed together with the view, because refreshList would otherwise write to the views
        // of a destroyed layout.
        pluginsViewModel.removePluginsEventListener(pluginListener)
        super.onDestroyView()
    }

    private fun setupRecyclerView(view: View) {
        pluginsRecyclerView = view.findViewById(ViewIds.plugins_recycler_view)
        noPluginsTextView = view.findViewById(ViewIds.plugins_text_view_no_plugins)
        pluginListAdapter = PluginListAdapter { onPluginClicked(it) }
        pluginsRecyclerView.adapter = pluginListAdapter
        pluginsRecyclerView.addItemDecoration(
            SpacingItemDecoration(resources.getDimensionPixelSize(DimenIds.rtk_vertical_spacing_16))
        )
    }

    private fun onPluginClicked(plugin: RealtimePlugin) {
        // The action is chosen from the plugin's state at tap time, not from the icon shown, and
        // the sheet closes either way.
        if (plugin.isAvailable()) {
            plugin.deactivate()
        } else {
            plugin.activate()
        }
        dismiss()
    }

    private fun setupHeader(view: View) {
        val header = view.findViewById<TextView>(ViewIds.header_text_view_title)
        header.text = "Plugins"
        view.findViewById<ImageView>(ViewIds.header_button_close).setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun refreshList() {
        val meeting = pluginsViewModel
        val plugins = meeting.mediaService.getPluginStates()
        // With no plugins, the old rows stay in the adapter, but the list is hidden behind the
        // empty-state text.
        if (plugins.isNotEmpty()) {
            noPluginsTextView.visibility = View.GONE
            pluginsRecyclerView.visibility = View.VISIBLE
            // A new ArrayList gives submitList a distinct instance, so it diffs against the
            // previous submission rather than ignoring the list as unchanged.
            pluginListAdapter.submitList(ArrayList(plugins))
        } else {
            noPluginsTextView.visibility = View.VISIBLE
            pluginsRecyclerView.visibility = View.GONE
        }
    }
}
