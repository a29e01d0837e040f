/*
 * Connection updates: a new state, a new map, an added ICE candidate, a gathering state, or a
 * clear. UpdateEvent wraps them as EventHolder.
 */
package events

import com.evtavia.webrtckmp.IceCandidate
import com.evtavia.webrtckmp.IceGatheringState

internal sealed class StateUpdate : Event() {

    class StateChanged(val state: ConnectionState) : StateUpdate()

    class MapUpdated(val map: Map<String, Any>) : StateUpdate()

    class CandidateAdded(val candidate: IceCandidate) : StateUpdate()

    class TransportUpdated(val state: IceGatheringState) : StateUpdate()

    /**
     * Singleton, since clearing carries no data.
     */
    object Clear : StateUpdate()
}
