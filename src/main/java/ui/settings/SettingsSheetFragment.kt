/*
 * Bottom sheet that hosts RtkSettingsFragment as a child inside its own layout. The sheet opens
 * fully expanded. It then points the child's close button at the sheet itself, so closing
 * dismisses the whole sheet.
 */
package ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.uikit.LayoutIds
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SettingsSheetFragment : BottomSheetDialogFragment() {
    private fun bindCloseButton(
        settingsFragment: RtkSettingsFragment,
        sheet: SettingsSheetFragment,
    ) {
        // Dismissing the sheet also removes the child fragment it hosts.
        settingsFragment.setCloseClickListener { sheet.dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the style is already in place when the dialog is built.
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.fragment_settings, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // view.parent is the container the dialog wraps around the inflated layout. from() throws
        // if that container carries no BottomSheetBehavior.
        val behaviour = BottomSheetBehavior.from(view.parent as View)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        // With the collapsed state skipped, dragging down hides the sheet instead of stopping at
        // the peek height.
        behaviour.skipCollapsed = true

        val settingsContainer = view.findViewById<View>(ViewIds.bottom_sheet_settings)
        // A fresh child is created each time the view is built. replace removes any child already
        // in the container.
        val settingsFragment = RtkSettingsFragment()
        childFragmentManager.beginTransaction()
            .replace(settingsContainer.id, settingsFragment)
            .commitNow()

        // The child fragment's views exist only after the transaction ran.
        settingsContainer.post { bindCloseButton(settingsFragment, this) }
    }
}
