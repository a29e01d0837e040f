/*
 * Shows meeting settings: the user's own participant tile, camera and speaker device selectors,
 * and a close button. onViewCreated finds the views and subscribes to the view model's camera and
 * speaker states, which then show, bind or disable the matching selector. It then starts the view
 * model, applies the design tokens, and binds the tile to the meeting held by ChatRegistry. A host
 * can call setCloseClickListener to replace the default close action, but only after onViewCreated
 * has run.
 */
package ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import com.mireto.realtimekit.ui.view.RtkDeviceSelector
import com.mireto.realtimekit.ui.view.RtkImageButton
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView
import devicestate.CameraState
import devicestate.SpeakerState
import tokens.DesignTokens
import tokens.ColorTokens

class RtkSettingsFragment : DialogFragment() {

    private lateinit var settingsContainer: ConstraintLayout
    private lateinit var ivClose: RtkImageButton

    private lateinit var cameraSpinnerContainer: RtkDeviceSelector
    private lateinit var speakerSpinnerContainer: RtkDeviceSelector
    private lateinit var selfParticipantTileView: RtkParticipantTileView
    private lateinit var viewModel: RtkSettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(LayoutIds.fragment_rtk_settings, container, false)

    /**
     * Calling this before onViewCreated throws, because ivClose is lateinit. A View keeps only one
     * click listener, so this replaces the dismiss() listener set in onViewCreated.
     */
    fun setCloseClickListener(onClick: () -> Unit) {
        ivClose.setOnClickListener { onClick() }
    }

    /**
     * Dialog style used when this fragment is shown as a dialog on its own.
     */
    override fun getTheme(): Int = ThemeStyles.DialogTheme

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance survives configuration changes.
        viewModel = ViewModelProvider(this).get(RtkSettingsViewModel::class.java)

        settingsContainer = view.findViewById(ViewIds.containerSettings)
        settingsContainer.setBackgroundColor(ThemeProvider.designTokens.colors.background.primary)

        ivClose = view.findViewById(ViewIds.ivClose)
        cameraSpinnerContainer = view.findViewById(ViewIds.clVideoSpinner)
        speakerSpinnerContainer = view.findViewById(ViewIds.clAudioSpinner)
        selfParticipantTileView = view.findViewById(ViewIds.rtkparticipanttileview_settings_screen)
        viewModel
            .cameraState()
            .observe(viewLifecycleOwner) {
                onCameraStateChanged(it)
            }
        viewModel
            .speakerState()
            .observe(viewLifecycleOwner) {
                onSpeakerStateChanged(it)
            }

        ivClose.setOnClickListener { dismiss() }

        viewModel.start()
        applyUiState(ThemeProvider.designTokens)

        // The self tile is bound once, to whatever meeting ChatRegistry holds at this moment.
        updateSelfParticipant(ChatRegistry.meeting)
    }

    private fun updateSelfParticipant(meeting: RealtimeKitMeeting) {
        selfParticipantTileView.bindParticipant(meeting.selfService)
    }

    private fun applyUiState(designTokens: DesignTokens) {
        selfParticipantTileView.applyDesignTokens(designTokens)
        cameraSpinnerContainer.applyDesignTokens(designTokens)
        speakerSpinnerContainer.applyDesignTokens(designTokens)
        ivClose.applyDesignTokens(designTokens)
        // The background switches colour on press, as built by buildTintList. The icon tint below
        // is text.primary in every state.
        ivClose.backgroundTintList = buildTintList(ThemeProvider.designTokens.colors)
        ivClose.imageTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.primary)
    }

    private fun onCameraStateChanged(cameraState: CameraState) {
        // Only Enabled shows and binds the selector. Any other camera state disables it and makes
        // it INVISIBLE, which keeps its space in the layout.
        if (cameraState is CameraState.Enabled) {
            cameraSpinnerContainer.bindMeeting(viewModel.meeting())
            cameraSpinnerContainer.visibility = View.VISIBLE
        } else {
            cameraSpinnerContainer.disableLabel()
            cameraSpinnerContainer.isEnabled = false
            cameraSpinnerContainer.visibility = View.INVISIBLE
        }
    }

    private fun onSpeakerStateChanged(speakerState: SpeakerState) {
        // Unlike the camera, a disabled speaker selector stays visible. It is only greyed out.
        when (speakerState) {
            SpeakerState.Disabled -> {
                speakerSpinnerContainer.disableLabel()
                speakerSpinnerContainer.isEnabled = false
            }

            is SpeakerState.Selected, SpeakerState.Available -> {
                // Runs on every Selected or Available emission, so the selector is bound again
                // each time.
                speakerSpinnerContainer.bindMeeting(viewModel.meeting())
            }
        }
    }

    companion object {
        // Pressed state takes the main shade, every other state the variant.
        private fun buildTintList(tokens: ColorTokens): ColorStateList =
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.WILD_CARD),
                intArrayOf(
                    tokens.background.primary,
                    tokens.background.secondary,
                ),
            )
    }
}
