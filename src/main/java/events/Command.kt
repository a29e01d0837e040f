package events

import app.media.Transport
import com.evtavia.webrtckmp.IceCandidate
import com.evtavia.webrtckmp.SessionDescription
import consumer.ConsumerStateObject
import consumer.MediaConsumer
import media.track.OfferRequest
import producer.Producer
import producer.ProducerState

internal sealed class Command : Event() {

    /**
     * Both fields are optional; a bare Connect() carries neither an id nor a config.
     */
    internal class Connect(
        val id: String? = null,
        val config: OfferRequest? = null
    ) : Command()

    class SetLocalDescription(val sdp: SessionDescription) : Command()

    class SetRemoteDescription(val sdp: SessionDescription) : Command()

    class SetState(val state: ConnectionState) : Command()

    class SetProducers(val producers: List<Producer>) : Command()

    class SetConsumers(val sdp: SessionDescription, val consumersMap: Map<String, Any>) : Command()

    class UpdateMap(val map: Map<String, Any>) : Command()

    class AddCandidate(val candidate: IceCandidate) : Command()

    internal class AddConsumer(val consumer: MediaConsumer) : Command()

    internal class AddProducer(val producer: Producer) : Command()

    /**
     * Carries no payload; every Reset is the same singleton instance.
     */
    object Reset : Command()

    /**
     * Unlike ReplaceConsumers, values in this map may be null.
     */
    internal class ReplaceProducers(val map: Map<String, Any?>) : Command()

    internal class ReplaceConsumers(val map: Map<String, Any>) : Command()

    class SetTransport(val transport: Transport) : Command()

    /**
     * The default is false, so SetEnabled() with no argument disables.
     */
    class SetEnabled(val enabled: Boolean = false) : Command()

    class SetAnswer(val sdp: SessionDescription) : Command()

    class SetOffer(val sdp: SessionDescription) : Command()

    object Stop : Command()

    object Start : Command()

    /** A producer or consumer closed, with the offer that stops its section when one is needed. */
    class Close(val reason: String, val offer: OfferRequest? = null) : Command()

    /** A send transport asks the node to produce a track: offer, kind, paused, appData, codecOptions, producingTransportId. */
    class Produce(val payload: Map<String, Any?>) : Command()

    /** The node's answer to [Produce]: "answer" (the node's SessionDescription) and "producerId". */
    class ProduceAnswer(val payload: Map<String, Any?>) : Command()

    /** The node's answer to a transport's first offer. */
    class ConnectAnswer(val sdp: SessionDescription) : Command()

    /** A receiving transport asks the node for consumers of these producers. */
    class ConsumePeer(val producers: List<ProducerState>) : Command()

    /** The consumers the node made, by producer id, and its offer that adds their tracks. */
    internal class ConsumePeerAnswer(val consumers: Map<String, ConsumerStateObject>, val sdp: SessionDescription) : Command()

    /** The node's offer is to be answered by the transport. */
    class Renegotiate(val sdp: SessionDescription) : Command()

    /** The node took the transport's answer. */
    class RenegotiateAnswer(val sdp: SessionDescription) : Command()
}
