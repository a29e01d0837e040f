/*
 * Builds the pre-join lobby screen and wires it to the meeting that the UI kit manager holds.
 * onViewCreated inflates and looks up the self tile, the name field, the mic and camera toggles,
 * the settings button and the join button, then themes them from the shared design tokens and
 * binds them to the meeting. A SetupViewModel scoped to this fragment publishes mic, camera,
 * settings-button and name states as LiveData, and local handler functions observe them. Edits to
 * the name flow through SelfNameWatcher into the view model. The settings button opens a bottom
 * sheet or a dialog, and the tile's video is refreshed when that window is destroyed.
 */
package app.setup

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import app.media.CameraState
import app.media.MicState
import app.participant.RealtimeKitMeeting
import tokens.DesignTokens
import app.uikit.ChatRegistry
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.RtkImageButton
import com.mireto.realtimekit.ui.view.RtkInputField
import com.mireto.realtimekit.ui.view.RtkJoinButton
import com.mireto.realtimekit.ui.view.RtkLabel
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView
import ui.settings.RtkSettingsFragment
import ui.settings.SettingsSheetFragment

/**
 * Setup lobby that composes UI kit atoms.
 */
class SetupFragment : Fragment() {
    /**
     * Obtained through ViewModelProvider(this), so the same instance is reused across
     * configuration changes for as long as this fragment lives.
     */
    private lateinit var viewModel: SetupViewModel
    private lateinit var selfParticipantTileView: RtkParticipantTileView
    private lateinit var nameAtom: RtkInputField
    private lateinit var cameraToggleButton: RtkCameraToggleButton
    private lateinit var micToggleButton: RtkMicToggleButton
    private lateinit var settingsButton: RtkImageButton
    private lateinit var dataContainer: View
    private lateinit var joinButton: RtkJoinButton
    private lateinit var selfNameRtkLabel: RtkLabel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.fragment_setup, container, false)
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(SetupViewModel::class.java)

        // Only Unavailable changes the UI: it hides the mic toggle, and nothing in this fragment
        // makes it visible again; On and Off leave the button as it is.
        fun onMicStateChanged(micState: MicState) {
            when (micState) {
                MicState.Unavailable -> {
                    micToggleButton.visibility = View.GONE
                }
                is MicState.On, MicState.Off -> {
                }
            }
        }

        // Mirrors the mic handler: Unavailable hides the camera toggle for good, and On and Off
        // change nothing here.
        fun onCameraStateChanged(cameraState: CameraState) {
            when (cameraState) {
                CameraState.Unavailable -> {
                    cameraToggleButton.visibility = View.GONE
                }
                is CameraState.On, CameraState.Off -> {
                }
            }
        }

        // Fed by the view model's joinState, which decides whether the settings button is shown or
        // hidden.
        fun onSettingsStateChanged(settingsState: SetupViewModel.SettingsState) {
            when (settingsState) {
                SetupViewModel.SettingsState.SettingsShown -> AttributeReader.show(settingsButton)
                SetupViewModel.SettingsState.SettingsHidden -> AttributeReader.hide(settingsButton)
            }
        }

        // A visible snapshot shows the editable field and hides the label. Otherwise the name is
        // shown read-only in the label at size 24.
        fun onNameStateChanged(nameState: SetupViewModel.NameState) {
            when (nameState) {
                is SetupViewModel.NameState.NameSnapshot -> {
                    if (nameState.isVisible()) {
                        nameAtom.visibility = View.VISIBLE
                        selfNameRtkLabel.visibility = View.GONE
                        // The field is filled before the watcher is attached, so this initial text
                        // does not trigger setName or a tile reset.
                        nameAtom.setText(viewModel.selfParticipant.name)
                        nameAtom.addTextChangedListener(
                            SelfNameWatcher(this@SetupFragment),
                        )
                    } else {
                        nameAtom.visibility = View.GONE
                        selfNameRtkLabel.visibility = View.VISIBLE
                        selfNameRtkLabel.text = viewModel.selfParticipant.name
                        selfNameRtkLabel.textSize = 24f
                    }
                }
            }
        }

        selfParticipantTileView = view.findViewById(ViewIds.rtkparticipanttileview_setup_screen)
        val rootView = view.findViewById<View>(ViewIds.rooView)
        AttributeReader.applyBackground(
            rootView,
            ThemeProvider.designTokens.cornerRadius,
            ThemeProvider.designTokens.colors.background.primary,
        )
        val label = view.findViewById<RtkLabel>(ViewIds.rtkLabelView)
        label.setTextColor(ThemeProvider.designTokens.colors.text.primary)

        // The name field is limited to a single line, and its keyboard action is Done.
        nameAtom = view.findViewById(ViewIds.textInputEditText)

        nameAtom.setMaxLines(1)
        nameAtom.setSingleLine(true)
        nameAtom.imeOptions = EditorInfo.IME_ACTION_DONE
        AttributeReader.applyBackground(
            nameAtom,
            ThemeProvider.designTokens.cornerRadius,
            ThemeProvider.designTokens.colors.background.primary,
        )

        cameraToggleButton = view.findViewById(ViewIds.rtkcameratoggle_setup_screen)
        micToggleButton = view.findViewById(ViewIds.rtkmictoggle_setup_screen)
        settingsButton = view.findViewById(ViewIds.settingsButton)
        dataContainer = view.findViewById(ViewIds.rooView)
        joinButton = view.findViewById(ViewIds.rtkjoinbutton_setup_screen)
        selfNameRtkLabel = view.findViewById(ViewIds.rtklabelatom_setup_self_name)

        // The lambda parameter shadows the outer view and is passed through to showSetupSheet.
        settingsButton.setOnClickListener { view -> showSetupSheet(view) }

        dataContainer.setBackgroundColor(
            ThemeProvider.designTokens.colors.background.surface,
        )

        // Observing with viewLifecycleOwner ties each observer to the view, so handlers stop when
        // the view is destroyed even if the fragment stays.
        viewModel.micState.observe(viewLifecycleOwner, ::onMicStateChanged)
        viewModel.cameraState.observe(viewLifecycleOwner, ::onCameraStateChanged)
        viewModel.joinState.observe(viewLifecycleOwner, ::onSettingsStateChanged)
        viewModel.nameState.observe(viewLifecycleOwner, ::onNameStateChanged)

        // Theming and binding come after every lateinit view above is assigned, because accessing
        // an unassigned one would throw UninitializedPropertyAccessException.
        applyTheme(ThemeProvider.designTokens)

        bindSession(ChatRegistry.uiKitManager.meeting)

        // Runs last, so the initial mic, camera, name and settings states reach the observers
        // registered above.
        viewModel.start()
    }

    /**
     * The self tile is bound to the meeting's self service, and the join button also receives the
     * name field along with the meeting.
     */
    private fun bindSession(meeting: RealtimeKitMeeting) {
        selfParticipantTileView.bindParticipant(meeting.selfService)
        joinButton.bindMeeting(meeting, nameAtom)
        micToggleButton.bindMeeting(meeting)
        cameraToggleButton.bindMeeting(meeting)
    }

    /**
     * The tint lists are assigned after applyDesignTokens, so these background and icon colours
     * are the last values written to the settings button.
     */
    private fun applyTheme(tokens: DesignTokens) {
        selfParticipantTileView.applyDesignTokens(tokens)
        micToggleButton.applyDesignTokens(tokens)
        cameraToggleButton.applyDesignTokens(tokens)
        joinButton.applyDesignTokens(tokens)
        settingsButton.applyDesignTokens(tokens)

        settingsButton.backgroundTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.background.primary)
        settingsButton.imageTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.primary)
    }

    /**
     * Picks the window type from AttributeReader.screenOrientation. For example,
     * ORIENTATION_PORTRAIT gives SettingsSheetFragment, while landscape gives RtkSettingsFragment.
     */
    private fun showSetupSheet(view: View) {
        val context = this.requireContext()
        val orientation = AttributeReader.screenOrientation(context)
        // Portrait opens a bottom sheet; any other orientation opens a dialog.
        val dialog: DialogFragment = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            SettingsSheetFragment()
        } else {
            RtkSettingsFragment()
        }
        // Shown through childFragmentManager, so the window belongs to this fragment.
        dialog.show(childFragmentManager, "RtkSetupFragment")
        // When the settings window reaches ON_DESTROY, the self tile's video is refreshed. Other
        // lifecycle events are ignored.
        dialog.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        selfParticipantTileView.refreshVideo()
                    }
                    else -> {}
                }
            },
        )
    }

    /**
     * Holds the fragment so it can reach its private view model and tile. Each finished edit
     * passes the whole text to setName and then resets the self tile.
     */
    private class SelfNameWatcher(private val fragment: SetupFragment) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            fragment.viewModel.setName(s.toString())
            fragment.selfParticipantTileView.reset()
        }

        /**
         * Intentionally empty, because the TextWatcher interface requires it and only
         * afterTextChanged is used.
         */
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        /**
         * Also required by TextWatcher and left empty.
         */
        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }
    }
}
