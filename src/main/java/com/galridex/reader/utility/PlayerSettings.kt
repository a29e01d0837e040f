package com.galridex.reader.utility

import com.galridex.applicationlevel.ApplicationLevel

/** The organisation's video player settings. */
class PlayerSettings private constructor(private val session: SessionUtility) {

    /** Whether videos play in landscape only (the organisation's "forceLandscape" feature). */
    fun isForceLandscape(): Boolean = session.isFeatureEnabled("forceLandscape")

    companion object {
        @JvmStatic
        fun getInstance() = PlayerSettings(SessionUtility.getInstance(ApplicationLevel.getInstance()))
    }
}
