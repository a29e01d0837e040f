package app.realtime

import app.camera.CameraManager
import app.config.SdkConfig
import app.meeting4.AudioDevice
import app.meeting4.AudioDeviceType
import app.meeting4.CameraDevice
import app.meeting4.CameraType
import app.meeting4.CommonMediaUtils
import app.participant2.SelfController
import android.app.Application
import db.a_2
import db.e_2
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
    private val availableCameras: ArrayList<CameraDevice> = ArrayList()

    // Currently selected camera; when null, the first available camera is used as fallback
    private var selectedCamera: CameraDevice? = null

    /**
     * Both lateinit fields exist only after start(). Audio getters, setAudioDevice and release
     * throw before that.
     */
    private lateinit var audioSwitch: e_2
    private lateinit var cameraManager: CameraManager

    override fun start(selfController: SelfController) {
        audioSwitch = AudioSwitch()
        cameraManager = CameraManager((utilsProvider.platformUtils.applicationObject as Application))
        // Clearing first keeps a repeated start() from listing each camera twice.
        availableCameras.clear()
        availableCameras.addAll(cameraManager.getCameras())
        MeetingLogger.debug("LocalMediaHandler::video_devices::${availableCameras.map { it.type }}")
        // Stays null when there is no front camera. getCurrentCamera then reports the first
        // available one.
        selectedCamera = availableCameras.firstOrNull { it.type == CameraType.FRONT }
        audioSwitch.A { audioDevices, _ ->
            selfController.dispatchEvent { it.onAudioDevicesChanged(audioDevices.map { device -> device.toDevice() }) }
        }

        audioSwitch.k()
    }

    override fun getCameras(): List<CameraDevice> = availableCameras

    override fun getCurrentAudioDevice(): AudioDevice? = audioSwitch.v()?.toDevice()

    override fun getAudioDevices(): List<AudioDevice> = audioSwitch.r().map { it.toDevice() }

    override fun setAudioDevice(device: AudioDevice) {
        MeetingLogger.info("LocalMediaHandler::setAudioDevice::${device.type}")
        // Matches by type only, so the first device of that type wins. With no match nothing
        // changes.
        val androidAudioDevice = audioSwitch.r().firstOrNull { it.toDevice().type == device.type }
        androidAudioDevice?.let { audioSwitch.z(it) }
    }

    override fun setVideoDevice(device: CameraDevice) {
        MeetingLogger.info("LocalMediaHandler::setVideoDevice::${device.type}")
        // While selectedCamera is null, any device triggers a switch. Re-selecting the current
        // device does not.
        if (selectedCamera != device) {
            (
                utilsProvider
                    .getMediaClient()
                    .getVideoCapturer()
            ).switchCamera(device.id)
            selectedCamera = device
        }
    }

    override fun release() {
        audioSwitch.o()
        audioSwitch.B()
    }

    /**
     * Returns null only when no cameras were found.
     */
    override fun getCurrentCamera(): CameraDevice? = selectedCamera ?: availableCameras.firstOrNull()

    private fun a_2.toDevice() =
        when (this) {
            is a_2.a_3 ->
                AudioDevice(name = this.a(), type = AudioDeviceType.BLUETOOTH)

            is a_2.c_2 ->
                AudioDevice(name = this.a(), type = AudioDeviceType.SPEAKER)

            is a_2.d_2 ->
                AudioDevice(name = this.a(), type = AudioDeviceType.WIRED)

            is a_2.b_2 ->
                AudioDevice(name = this.a(), type = AudioDeviceType.EAR_PIECE)
        }

    /**
     * Preference order, by the types toDevice assigns: Bluetooth, wired, speaker, earpiece.
     */
    private fun AudioSwitch() =
        e_2(
            context = utilsProvider.platformUtils.applicationObject as Application,
            loggingEnabled = SdkConfig.isLoggingEnabled(),
            preferredDeviceList =
                listOf(
                    a_2.a_3::class.java,
                    a_2.d_2::class.java,
                    a_2.c_2::class.java,
                    a_2.b_2::class.java,
                ),
        )
}
