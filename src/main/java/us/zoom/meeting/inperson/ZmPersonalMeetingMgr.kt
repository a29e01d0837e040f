package us.zoom.meeting.inperson

import us.zoom.proguard.PersonalMeetingSdk

/** The running in-person meeting, which the meeting's pages show, and the colours of its speakers. */
object ZmPersonalMeetingMgr {
    /** Gives the background colour of a speaker's tag by the speaker's name. */
    fun interface ColorProvider {
        fun getColorBgByName(name: String): Int
    }

    private val tagColors = intArrayOf(0xFFFDF4C7.toInt(), 0xFFD6F5E5.toInt(), 0xFFE2E8FB.toInt(), 0xFFF5DBD6.toInt())

    var meeting: PersonalMeetingSdk? = null
        private set

    fun start(personalMeeting: PersonalMeetingSdk) {
        meeting = personalMeeting
    }

    /** The same name always gets the same colour while a meeting runs; without one there is none. */
    fun getColorProvider(): ColorProvider? =
        meeting?.let { ColorProvider { name -> tagColors[Math.floorMod(name.hashCode(), tagColors.size)] } }
}
