package screenshare

import android.content.Intent

/** Keeps the screen-capture permission result that the user granted, for the screen-share stream. */
class ProjectionDataHolder private constructor() {
    var projectionData: Intent? = null
        private set

    fun setProjectionData(data: Intent) {
        projectionData = data
    }

    companion object {
        val instance: ProjectionDataHolder by lazy { ProjectionDataHolder() }
    }
}
