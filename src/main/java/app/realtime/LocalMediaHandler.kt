/*
 * Drives local audio routing through the AudioSwitch library and tracks which camera a self
 * participant has chosen. start builds fresh AudioSwitch and CameraManager instances, refills the
 * camera list, preselects the front camera and passes every audio-device change to the
 * SelfController's listeners. release stops audio routing. The audio getters and setters read or
 * change that state, so start must run before any audio call, or the lateinit audioSwitch throws.
 */
package app.realtime

import app.camera.CameraManager
import app.config.SdkConfig
import app.meeting4.AudioDevice
import app.meeting4.AudioDeviceType
import app.meeting4.CameraDevice
import app.meeting4.CameraType
import app.meeting4.CommonMediaUtils
import app.meeting4.MediaUtils
import app.participant2.SelfController
import android.app.Application
import com.twilio.audioswitch.AudioSwitch
import observability.MeetingLogger

/**
 * MediaHandler api to control audio and video track.
 *
 */
internal class LocalMediaHandler(
    private val utilsProvider: PlatformUtilsProvider,
) : CommonMediaUtils(
        utilsProvider.eglBase,
        utilsProvider.videoProcessor,
    ),
    MediaHandler {
    /**
     * Refilled on each start and returned as-is by getCameras, so callers that keep the list see
     * later refills.
     */
    private val availableCameras: ArrayList<CameraDevice> = ArrayList()

    // Currently selected camera; when null, the first available camera is used as fallback
    private var selectedCamera: CameraDevice? = null

    private lateinit var audioSwitch: AudioSwitch
    private lateinit var cameraManager: CameraManager

    override fun start(selfController: SelfController) {
        // On a repeat start the previous AudioSwitch is stopped first, so two instances never stay
        // active at once.
        if (::audioSwitch.isInitialized) release()
        audioSwitch = AudioSwitch()
        cameraManager = CameraManager((utilsProvider.platformUtils.applicationObject as Application))
        availableCameras.clear()
        availableCameras.addAll(cameraManager.getCameras())
        MeetingLogger.debug("LocalMediaHandler::video_devices::${availableCameras.map { it.type }}")
        // Null when no front camera exists, in which case getCurrentCamera falls back to the first
        // listed camera.
        selectedCamera = availableCameras.firstOrNull { it.type == CameraType.FRONT }
        audioSwitch.start { audioDevices, _ ->
            selfController.notifyListeners { it.onAudioDevicesUpdated(audioDevices.map { device -> device.toDevice() }) }
        }

        audioSwitch.activate()
    }

    override fun getCameras(): List<CameraDevice> = availableCameras

    override fun getCurrentAudioDevice(): AudioDevice? = audioSwitch.selectedAudioDevice?.toDevice()

    override fun getAudioDevices(): List<AudioDevice> = audioSwitch.availableAudioDevices.map { it.toDevice() }

    override fun setAudioDevice(device: AudioDevice) {
        MeetingLogger.info("LocalMediaHandler::setAudioDevice::${device.type}")
        // Matches by mapped type only, so the first device of that type wins. When nothing
        // matches, the call does nothing.
        val androidAudioDevice = audioSwitch.availableAudioDevices.firstOrNull { it.toDevice().type == device.type }
        androidAudioDevice?.let { audioSwitch.selectDevice(it) }
    }

    override fun setVideoDevice(device: CameraDevice) {
        MeetingLogger.info("LocalMediaHandler::setVideoDevice::${device.type}")
        // Relies on equality with the stored camera. The selection is updated only after
        // switchCamera returns, and the cast requires mediaUtils to be a MediaUtils.
        if (selectedCamera != device) {
            (utilsProvider.mediaUtils as MediaUtils).switchCamera(device.id)
            selectedCamera = device
        }
    }

    override fun release() {
        audioSwitch.deactivate()
        audioSwitch.stop()
    }

    override fun getCurrentCamera(): CameraDevice? = selectedCamera ?: availableCameras.firstOrNull()

    /**
     * Keeps the library device's name as the id and maps each of the four kinds to its
     * AudioDeviceType.
     */
    private fun com.twilio.audioswitch.AudioDevice.toDevice() =
        when (this) {
            is com.twilio.audioswitch.AudioDevice.BluetoothHeadset ->
                AudioDevice(id = this.name, type = AudioDeviceType.BLUETOOTH)

            is com.twilio.audioswitch.AudioDevice.Speakerphone ->
                AudioDevice(id = this.name, type = AudioDeviceType.SPEAKER)

            is com.twilio.audioswitch.AudioDevice.WiredHeadset ->
                AudioDevice(id = this.name, type = AudioDeviceType.WIRED)

            is com.twilio.audioswitch.AudioDevice.Earpiece ->
                AudioDevice(id = this.name, type = AudioDeviceType.EAR_PIECE)
        }

    /**
     * start calls this same-named private factory. The preferred list ranks automatic routing from
     * Bluetooth headset first down to earpiece last.
     */
    private fun AudioSwitch() =
        AudioSwitch(
            context = utilsProvider.platformUtils.applicationObject as Application,
            loggingEnabled = SdkConfig.isLoggingEnabled(),
            preferredDeviceList =
                listOf(
                    com.twilio.audioswitch.AudioDevice.BluetoothHeadset::class.java,
                    com.twilio.audioswitch.AudioDevice.WiredHeadset::class.java,
                    com.twilio.audioswitch.AudioDevice.Speakerphone::class.java,
                    com.twilio.audioswitch.AudioDevice.Earpiece::class.java,
                ),
        )
}
