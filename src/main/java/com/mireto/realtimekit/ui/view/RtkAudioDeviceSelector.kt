/*
 * Binds a spinner to the local participant's audio devices. bindMeeting fills an adapter with
 * device type labels, preselects the active device, and registers a listener that refreshes the
 * labels when the device list changes. Picking a row maps its position back into getAudioDevices
 * and calls setAudioDevice, so the adapter order must match that list. Detaching removes the
 * meeting listener and drops the meeting.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.participant.RealtimeKitMeeting
import app.meeting4.AudioDevice
import app.participant2.LocalParticipant
import app.participant2.MeetingListener
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings

/**
 * Selector for the meeting's audio devices, built on the label and spinner of [RtkDeviceSelector].
 */
class RtkAudioDeviceSelector : RtkDeviceSelector {

	private val deviceListener = DeviceListener()

	private var devicesAdapter: ArrayAdapter<String>? = null
	private var meeting: RealtimeKitMeeting? = null

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		val existingLabel = labelTv.text
		// By this point the RtkDeviceSelector constructor has inflated the layout and set labelTv
		// from the rtk_ds_label attribute. A missing or empty label falls back to the default
		// string resource.
		if (existingLabel == null || existingLabel.isEmpty()) {
			labelTv.text = getContext().getString(ResourceStrings.rtk_audio_device_selector_label)
		}
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
		super(context, attrs, defStyleAttr) {
		val existingLabel = labelTv.text
		if (existingLabel == null || existingLabel.isEmpty()) {
			labelTv.text = getContext().getString(ResourceStrings.rtk_audio_device_selector_label)
		}
	}

	override fun bindMeeting(meeting: RealtimeKitMeeting) {
		this.meeting = meeting
		val localParticipant = meeting.selfService
		val adapter = ArrayAdapter(
			context,
			LayoutIds.rtk_spinner_item,
			localParticipant.getAudioDevices().map { it.type.label },
		)
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		devicesAdapter = adapter

		val active: AudioDevice? = localParticipant.getSelectedAudioDevice()
		// A device counts as active when its type equals the selected device's type; indexOfFirst
		// gives -1 when none matches.
		val activeIndex = localParticipant.getAudioDevices().indexOfFirst { it.type == active?.type }

		val compactSpinner = spinner
		compactSpinner.adapter = adapter
		// Passing false skips the selection animation.
		compactSpinner.setSelection(activeIndex, false)
		compactSpinner.onItemSelectedListener = SelectedDeviceListener(localParticipant)

		meeting.addSelfEventListener(deviceListener)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		meeting?.removeSelfEventListener(deviceListener)
		meeting = null
	}

	private class SelectedDeviceListener(
		private val localParticipant: LocalParticipant,
	) : AdapterView.OnItemSelectedListener {
		override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
			val devices = localParticipant.getAudioDevices()
			// Indexes the current device list by spinner position, which relies on the adapter
			// holding labels in the same order as getAudioDevices.
			val selectedDevice = devices[position]
			localParticipant.setAudioDevice(selectedDevice)
		}
		override fun onNothingSelected(parent: AdapterView<*>?) {}
	}

	private inner class DeviceListener : MeetingListener {
		override fun onAudioDevicesUpdated(devices: List<AudioDevice>) {
			devicesAdapter?.apply {
				// Swaps the labels inside the existing adapter, so the spinner keeps the same
				// adapter; before bindMeeting creates it, this does nothing.
				clear()
				addAll(devices.map { it.type.label })
			}
		}
	}
}
