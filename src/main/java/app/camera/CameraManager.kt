/*
 * Turns each camera id that camera2 reports into a CameraDevice whose type and source come from
 * the lens-facing characteristic.
 */
package app.camera

import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import app.meeting4.CameraDevice
import app.meeting4.CameraSource
import app.meeting4.CameraType

/** Lists the device's cameras through camera2, each with the side it faces. */
class CameraManager(private val application: Application) {
    fun getCameras(): List<CameraDevice> {
        val manager = application.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
        // The result keeps the order and size of cameraIdList, with one entry per id.
        return manager.cameraIdList.map { id ->
            when (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
                CameraCharacteristics.LENS_FACING_FRONT -> CameraDevice(id, CameraType.FRONT, CameraSource.FRONT)
                CameraCharacteristics.LENS_FACING_BACK -> CameraDevice(id, CameraType.REAR, CameraSource.BACK)
                // An external camera keeps its own type but has no front or back source, so its
                // source is UNKNOWN. A missing or unrecognised facing value gives UNKNOWN for
                // both.
                CameraCharacteristics.LENS_FACING_EXTERNAL -> CameraDevice(id, CameraType.EXTERNAL, CameraSource.UNKNOWN)
                else -> CameraDevice(id, CameraType.UNKNOWN, CameraSource.UNKNOWN)
            }
        }
    }
}
