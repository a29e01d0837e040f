package screenshare

import android.content.Intent

/** Keeps the screen-capture permission result that the user granted, for the screen-share stream. */
class MessageAdapter private constructor() {
    var projectionData: Intent? = null
        private set

    fun setProjectionData(data: Intent) {
        projectionData = data
    }

    companion object {
        val instance: MessageAdapter by lazy { MessageAdapter() }
    }
}
