package listeners

import app.callstats.models.IpDetails
import callstats.events.EventData

/**
 * Hears what the call stats find: the peer's location, errors, streams that freeze or come back,
 * and the entries they report. Every callback does nothing unless overridden.
 */
interface CallStatsObserver {
    fun onIpDetails(ipDetails: IpDetails) {}

    fun onError(ex: Exception) {}

    /** A consumer's audio paused ("pause") or came back ("resume"). */
    fun audioStateChanged(status: String, id: Any) {}

    /** A consumer's video froze ("pause") or came back ("resume"). */
    fun videoStateChanged(status: String, id: Any) {}

    fun onEventCapA(data: EventData) {}
    fun onEventCapB(data: EventData) {}
    fun onEventCapC(data: EventData) {}
    fun onEventA(data: EventData) {}
    fun onEventB(data: EventData) {}
    fun onEventC(data: EventData) {}
    fun onEventD(data: EventData) {}
    fun onEventE(data: EventData) {}
    fun onEventG(data: EventData) {}
    fun onEventH(data: EventData) {}
    fun onEventI(data: EventData) {}
    fun onEventK(data: EventData) {}
    fun onEventL(data: EventData) {}
    fun onEventM(data: EventData) {}
    fun onEventN(data: EventData) {}
    fun onEventO(data: EventData) {}
    fun onEventP(data: EventData) {}
    fun onEventQ(data: EventData) {}
    fun onEventR(data: EventData) {}
    fun onEventS(data: EventData) {}
    fun onEventU(data: EventData) {}
    fun onEventV(data: EventData) {}
    fun onEventX(data: EventData) {}
    fun onEventY(data: EventData) {}
    fun onEventZ(data: EventData) {}
}
