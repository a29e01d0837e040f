/*
 * Implements every CallStatsObserver callback with an empty body. Registering it gives an observer
 * that discards all stats events, errors, IP details and audio or video state changes.
 */
package observability

import callstats.events.EventData
import listeners.CallStatsObserver
import app.callstats.models.IpDetails

class NoOpEventListener : CallStatsObserver {
    /**
     * Each override returns at once and touches no fields, so the class holds no state and one
     * instance can serve any number of callers.
     */
    override fun onEventCapA(data: EventData) {}

    override fun onEventCapB(data: EventData) {}

    override fun onEventCapC(data: EventData) {}

    override fun onEventA(data: EventData) {}

    override fun onEventB(data: EventData) {}

    override fun onEventC(data: EventData) {}

    override fun onEventD(data: EventData) {}

    override fun onEventE(data: EventData) {}

    /**
     * Exceptions passed here are dropped without being logged or rethrown.
     */
    override fun onError(ex: Exception) {}

    override fun onEventG(data: EventData) {}

    override fun onEventH(data: EventData) {}

    override fun onEventI(data: EventData) {}

    override fun onIpDetails(ipDetails: IpDetails) {}

    override fun onEventK(data: EventData) {}

    override fun onEventL(data: EventData) {}

    override fun onEventM(data: EventData) {}

    override fun onEventN(data: EventData) {}

    override fun onEventO(data: EventData) {}

    override fun onEventP(data: EventData) {}

    override fun onEventQ(data: EventData) {}

    override fun onEventR(data: EventData) {}

    override fun onEventS(data: EventData) {}

    /**
     * Status and id are ignored; since id is typed Any, any value is accepted.
     */
    override fun audioStateChanged(status: String, id: Any) {}

    override fun onEventU(data: EventData) {}

    override fun onEventV(data: EventData) {}

    override fun videoStateChanged(status: String, id: Any) {}

    override fun onEventX(data: EventData) {}

    override fun onEventY(data: EventData) {}

    override fun onEventZ(data: EventData) {}
}
