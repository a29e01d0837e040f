// Stand-in for the PT app core's ringtone manager (native, not rebuilt): the ringtones that the
// core ships, the one chosen for incoming calls and the one whose preview plays.
package us.zoom.proguard

class RingtoneMgr {
    val ringtones = listOf("Classic", "Chime", "Marimba")
    var selected = 0
        private set
    var playing: Int? = null
        private set

    /** Chooses a ringtone and plays its preview. */
    fun select(index: Int) {
        if (index !in ringtones.indices) return
        selected = index
        playing = index
    }

    /** Stops the preview that plays. */
    fun release(stopAll: Boolean) {
        playing = null
    }
}
