/*
 * Lets the local participant pick a camera from a spinner and greys the control out while their
 * video is off. bindMeeting fills the spinner from the self service's video devices and preselects
 * the current one. It installs a listener that passes each pick to setVideoDevice and registers a
 * mute listener on the self service. Detaching removes that mute listener.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.view.View
import app.host.ParticipantListener
import app.meeting4.CameraDevice
import app.participant.Participant
import app.participant.RealtimeKitMeeting
import app.participant2.LocalParticipant
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings

class RtkVideoDeviceSelector : RtkDeviceSelector {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // A label the base class has already set is kept; only an empty label gets the default.
        if (labelTv.text.isNullOrEmpty()) {
            labelTv.text = context.getString(ResourceStrings.rtk_video_device_selector_label)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        if (labelTv.text.isNullOrEmpty()) {
            labelTv.text = context.getString(ResourceStrings.rtk_video_device_selector_label)
        }
    }

    private var deviceManager: LocalParticipant? = null

    private val participantListener =
        object : ParticipantListener {
            override fun onParticipantMuteChanged(participant: Participant, isVideoEnabled: Boolean) {
                super.onParticipantMuteChanged(participant, isVideoEnabled)
                // The whole selector, its label and its spinner all follow the callback's flag
                // together.
                this@RtkVideoDeviceSelector.isEnabled = isVideoEnabled
                labelTv.isEnabled = isVideoEnabled
                spinner.isEnabled = isVideoEnabled
            }
        }

    override fun bindMeeting(meeting: RealtimeKitMeeting) {
        val selfService = meeting.selfService
        deviceManager = meeting.selfService
        selfService.addUpdateListener(participantListener)

        val cameras = selfService.getVideoDevices()

        val spinnerArrayAdapter =
            ArrayAdapter(
                context,
                LayoutIds.rtk_spinner_item,
                cameras.map { it.toString() },
            )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val currentCamera = selfService.getSelectedVideoDevice()
        // Matches by type, not by identity, and gives -1 when no camera's type equals the current
        // one.
        val index = cameras.indexOfFirst { it.type == currentCamera?.type }

        spinner.adapter = spinnerArrayAdapter
        spinner.setSelection(index, false)
        // Positions in this listener line up with the adapter because both come from the same
        // cameras list in the same order.
        spinner.onItemSelectedListener = DeviceSelectionListener(cameras, selfService)
    }

    class DeviceSelectionListener(
        private val cameras: List<CameraDevice>,
        private val localParticipant: LocalParticipant,
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
            val value: CameraDevice = cameras[position]
            localParticipant.setVideoDevice(value)
        }

        /**
         * When nothing is selected, the current device stays in place.
         */
        override fun onNothingSelected(p0: AdapterView<*>?) {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the mute listener is removed; the spinner keeps its selection listener.
        deviceManager?.removeUpdateListener(participantListener)
        deviceManager = null
    }
}
