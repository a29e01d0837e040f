package events

import webrtc.IceCandidate
import webrtc.TransportState

/**
 * Closed set of updates, so a when over it needs no else branch.
 */
internal sealed class StateUpdate : Event() {

    class StateChanged(val state: ConnectionState) : StateUpdate()

    class MapUpdated(val map: Map<String, Any>) : StateUpdate()

    class CandidateAdded(val candidate: IceCandidate) : StateUpdate()

    class TransportUpdated(val state: TransportState) : StateUpdate()

    object Clear : StateUpdate()
}
