package events

import app.media.Transport
import consumer.MediaConsumer
import media.track.OfferRequest
import producer.Producer
import webrtc.IceCandidate
import webrtc.SessionDescription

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
}
