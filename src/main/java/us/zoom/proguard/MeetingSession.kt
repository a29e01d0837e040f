package us.zoom.proguard

import java.util.concurrent.CopyOnWriteArrayList

/** The signed-in session: the digital signage ZAK that the events pages load with. */
open class MeetingSession {
    var digitalSignageZak: String? = null

    fun isCurrentDigitalSignageZakValid(): Boolean = !digitalSignageZak.isNullOrEmpty()
}

/** A session inside a meeting, with the meeting's lobby controller. */
class ZoomMeetingSession(val meetingController: Controller) : MeetingSession() {
    /** The lobby's user and the signed-in user, and the hybrid info the page last asked for. */
    class Controller(val lobbyUserId: String?, val loginUserId: String?) {
        var hybridInfoRequests = 0
            private set

        fun isLobbyUserIdSameAsLoginUserId(): Boolean = lobbyUserId != null && lobbyUserId == loginUserId

        fun onHybridInfoEvent(info: String) {
            hybridInfoRequests++
        }
    }
}

/** Holds the current session. */
class SessionManager private constructor() {
    var session: MeetingSession = MeetingSession()

    companion object {
        private val instance = SessionManager()

        @JvmStatic fun getInstance(): SessionManager = instance

        @JvmStatic fun getCurrentSession(): MeetingSession? = instance.session
    }
}

/**
 * Refreshes of the digital signage ZAK, as the sign-in core reports them: a new ZAK is stored in
 * the session and told to each listener, a failure is told with its error code.
 */
class DigitalSignageZakManager private constructor() {
    interface Listener {
        fun onFailed(errorCode: Int)

        fun onRefreshed(zak: String)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    fun onZakRefreshed(zak: String) {
        SessionManager.getInstance().session.digitalSignageZak = zak
        listeners.forEach { it.onRefreshed(zak) }
    }

    fun onZakRefreshFailed(errorCode: Int) {
        listeners.forEach { it.onFailed(errorCode) }
    }

    object Holder {
        private val instance = DigitalSignageZakManager()

        @JvmStatic fun getInstance(): DigitalSignageZakManager = instance
    }
}
