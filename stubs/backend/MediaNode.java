// Stand-in for the realtime meeting's media node (an SFU), part of the meeting server stand-in: it
// answers the media events (socket2.SocketEventId) that come on the room socket. It keeps who joined
// each room's media, creates transports and answers their SDP offers (every section mirrored), records
// each producer, hands every other peer in the room a consumer for it (an SDP offer on that peer's
// receiving transport that sends the producer's track), and tells the room when a peer joins or
// leaves, and when a producer starts, pauses or closes; a host's pin goes to the room, and a host's
// mute to the muted peer, which closes its producer. No media flows.
package backend;

import app.media.edge.CloseProducerRequest;
import app.media.edge.CloseProducerResponse;
import app.media.edge.ConsumePeerRequest;
import app.media.edge.ConsumePeerResponse;
import app.media.edge.ConsumePeersRequest;
import app.media.edge.ConsumerCloseRequest;
import app.media.edge.HostControlPeerRequest;
import app.media.edge.HostControlPeerResponse;
import app.media.edge.JoinRoomRequest;
import app.media.edge.LeaveRoomResponse;
import app.media.edge.Participant;
import app.media.edge.PeerJoinBroadcastResponse;
import app.media.edge.PeerJoinCompleteResponse;
import app.media.edge.ProduceRequest;
import app.media.edge.ProduceResponse;
import app.media.edge.ToggleProducerRequest;
import media.ConsumerIdsMap;
import media.ConsumerState;
import media.CreateTransportRequest;
import media.CreateTransportResponse;
import media.Description;
import media.MediaKind;
import media.ProducerState;
import media.ProducerTrack;
import okio.ByteString;
import socket2.SocketEventId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MediaNode {

    /** A socket client's part in the media room: its peer id and transports. */
    private static final class Peer {
        final MeetingSocket.Client client;
        final MeetingRoutes.Room room;
        final String id;
        final Map<String, Transport> transports = new ConcurrentHashMap<>();

        Peer(MeetingSocket.Client client, MeetingRoutes.Room room, String id) {
            this.client = client;
            this.room = room;
            this.id = id;
        }
    }

    /** One transport: its media sections as this node sees them, in negotiation order. */
    private static final class Transport {
        final String id = UUID.randomUUID().toString();
        final List<Section> sections = new ArrayList<>();
    }

    /** A media section: mid, kind, this node's direction, codec lines, and the track it sends. */
    private static final class Section {
        final String mid;
        final String kind;
        String direction;
        final List<String> codecs;
        final String msid;
        String consumerOf;

        Section(String mid, String kind, String direction, List<String> codecs, String msid) {
            this.mid = mid;
            this.kind = kind;
            this.direction = direction;
            this.codecs = codecs;
            this.msid = msid;
        }
    }

    private static final Map<MeetingSocket.Client, Peer> peers = new ConcurrentHashMap<>();
    private static final Map<String, ProducerState> producers = new ConcurrentHashMap<>();

    private MediaNode() {
    }

    static boolean handles(int event) {
        for (SocketEventId id : SocketEventId.values()) if (id.getId() == event) return true;
        return false;
    }

    static void onMessage(MeetingSocket.Client client, MeetingRoutes.Participant participant, int event, String messageId, byte[] payload) throws java.io.IOException {
        Peer peer = peers.get(client);
        if (event == SocketEventId.JOIN_ROOM.getId()) {
            JoinRoomRequest request = JoinRoomRequest.ADAPTER.decode(payload);
            peer = new Peer(client, participant.room, request.getPeer_id());
            peers.put(client, peer);
            tell(peer, SocketEventId.PEER_JOINED_BROADCAST, PeerJoinBroadcastResponse.ADAPTER.encode(
                    new PeerJoinBroadcastResponse(describe(peer, participant.name), ByteString.EMPTY)));
            client.send(event, messageId, new byte[0]);
            return;
        }
        if (peer == null) {
            client.send(65535, messageId, app.error.SocketError.ADAPTER.encode(new app.error.SocketError("Join the media room first", ByteString.EMPTY)));
            return;
        }
        if (event == SocketEventId.SELF_JOIN_COMPLETE.getId()) {
            List<Participant> present = new ArrayList<>();
            for (Peer other : peers.values()) {
                if (other != peer && other.room == peer.room) present.add(describe(other, other.client.name()));
            }
            client.send(event, messageId, PeerJoinCompleteResponse.ADAPTER.encode(new PeerJoinCompleteResponse(present, ByteString.EMPTY)));
        } else if (event == SocketEventId.LEAVE_ROOM.getId()) {
            left(client);
            client.send(event, messageId, LeaveRoomResponse.ADAPTER.encode(new LeaveRoomResponse(true, ByteString.EMPTY)));
        } else if (event == SocketEventId.CREATE_WEBRTC_TRANSPORT.getId()) {
            CreateTransportRequest request = CreateTransportRequest.ADAPTER.decode(payload);
            Transport transport = new Transport();
            peer.transports.put(transport.id, transport);
            String answer = answer(transport, request.getDescription().getSdp());
            client.send(event, messageId, CreateTransportResponse.ADAPTER.encode(new CreateTransportResponse(
                    transport.id, new Description("answer", answer, ByteString.EMPTY), null, Collections.emptyList(), ByteString.EMPTY)));
        } else if (event == SocketEventId.PRODUCE.getId()) {
            ProduceRequest request = ProduceRequest.ADAPTER.decode(payload);
            Transport transport = peer.transports.get(request.getTransportId());
            if (transport == null) {
                error(client, messageId, "No transport " + request.getTransportId());
                return;
            }
            String answer = answer(transport, request.getDescription().getSdp());
            ProducerState producer = new ProducerState(UUID.randomUUID().toString(), request.getKind(), request.getPaused(),
                    request.getScreenShare(), request.getKind() == MediaKind.VIDEO ? "video/VP8" : "audio/opus", transport.id, peer.id, ByteString.EMPTY);
            producers.put(producer.getProducerId(), producer);
            client.send(event, messageId, ProduceResponse.ADAPTER.encode(new ProduceResponse(producer.getProducerId(),
                    new Description("answer", answer, ByteString.EMPTY), ByteString.EMPTY)));
            tell(peer, SocketEventId.PEER_PRODUCER_CREATE_BROADCAST, ProducerState.ADAPTER.encode(producer));
        } else if (event == SocketEventId.TOGGLE_PRODUCER.getId()) {
            ToggleProducerRequest request = ToggleProducerRequest.ADAPTER.decode(payload);
            ProducerState producer = producers.get(request.getProducerId());
            if (producer == null || !producer.getPeerId().equals(peer.id)) return;
            ProducerState toggled = new ProducerState(producer.getProducerId(), producer.getKind(), request.getPause(), producer.isScreenShare(),
                    producer.getMimeType(), producer.getTransportId(), producer.getPeerId(), ByteString.EMPTY);
            producers.put(toggled.getProducerId(), toggled);
            tell(peer, SocketEventId.PEER_PRODUCER_TOGGLE_BROADCAST, ProducerState.ADAPTER.encode(toggled));
        } else if (event == SocketEventId.CLOSE_PRODUCER.getId()) {
            CloseProducerRequest request = CloseProducerRequest.ADAPTER.decode(payload);
            ProducerState producer = producers.get(request.getProducerId());
            if (producer == null || !producer.getPeerId().equals(peer.id)) {
                error(client, messageId, "No producer " + request.getProducerId());
                return;
            }
            Transport transport = peer.transports.get(producer.getTransportId());
            Description answer = request.getDescription() == null || transport == null ? null
                    : new Description("answer", answer(transport, request.getDescription().getSdp()), ByteString.EMPTY);
            closeProducer(peer, producer);
            client.send(event, messageId, CloseProducerResponse.ADAPTER.encode(new CloseProducerResponse(answer, ByteString.EMPTY)));
        } else if (event == SocketEventId.CONSUME.getId()) {
            ConsumePeersRequest request = ConsumePeersRequest.ADAPTER.decode(payload);
            Transport transport = peer.transports.get(request.getConsumingTransportId());
            if (transport == null) {
                error(client, messageId, "No transport " + request.getConsumingTransportId());
                return;
            }
            Map<String, ConsumerState> consumers = new LinkedHashMap<>();
            for (ConsumePeerRequest wanted : request.getRequests()) {
                ProducerState producer = wanted.getProducerId() == null ? null : producers.get(wanted.getProducerId());
                if (producer == null || producer.getPeerId().equals(peer.id)) continue;
                String consumerId = UUID.randomUUID().toString();
                String kind = producer.getKind() == MediaKind.VIDEO ? "video" : "audio";
                Section section = new Section(nextMid(transport), kind, "sendonly", codecs(kind), producer.getPeerId() + " " + consumerId);
                section.consumerOf = producer.getProducerId();
                transport.sections.add(section);
                consumers.put(producer.getProducerId(), new ConsumerState(consumerId, producer,
                        new ProducerTrack(consumerId, section.mid, ByteString.EMPTY), null, ByteString.EMPTY));
            }
            client.send(event, messageId, ConsumePeerResponse.ADAPTER.encode(new ConsumePeerResponse(!consumers.isEmpty(),
                    new ConsumerIdsMap(consumers, ByteString.EMPTY), new Description("offer", offer(transport), ByteString.EMPTY), ByteString.EMPTY)));
        } else if (event == SocketEventId.CLOSE_CONSUMER.getId()) {
            ConsumerCloseRequest request = ConsumerCloseRequest.ADAPTER.decode(payload);
            for (Transport transport : peer.transports.values()) {
                for (Section section : transport.sections) {
                    if (section.msid != null && request.getConsumerIds().contains(section.msid.split(" ")[1])) section.direction = "inactive";
                }
            }
        } else if (event == SocketEventId.RENEGOTIATE_SESSION_DESCRIPTION.getId()) {
            client.send(event, messageId, new byte[0]);
        } else if (event == SocketEventId.HOST_CONTROL_PEER.getId()) {
            // A host turns a peer's mic or camera off: the peer hears its producer closed and closes it, which the room hears.
            HostControlPeerRequest request = HostControlPeerRequest.ADAPTER.decode(payload);
            if ((request.getAudioOff() && !permitted(participant, "disable_participant_audio"))
                    || (request.getVideoOff() && !permitted(participant, "disable_participant_video"))) {
                error(client, messageId, "Not permitted");
                return;
            }
            boolean found = false;
            for (Peer owner : peers.values()) {
                if (owner.room != peer.room || !owner.id.equals(request.getPeerId())) continue;
                for (ProducerState producer : producers.values()) {
                    boolean off = producer.getKind() == MediaKind.AUDIO ? request.getAudioOff() : producer.isScreenShare() ? request.getScreenVideoOff() : request.getVideoOff();
                    if (!producer.getPeerId().equals(owner.id) || !off) continue;
                    owner.client.send(SocketEventId.PEER_PRODUCER_CLOSE_BROADCAST.getId(), UUID.randomUUID().toString(), ProducerState.ADAPTER.encode(producer));
                    found = true;
                }
            }
            client.send(event, messageId, HostControlPeerResponse.ADAPTER.encode(new HostControlPeerResponse(found ? "success" : "no such media", ByteString.EMPTY)));
        } else if (event == SocketEventId.GLOBAL_PIN_PEER.getId() && permitted(participant, "pin_participant")) {
            // A host pins a peer (or, with no peer, unpins): the whole media room, the host too, hears it.
            for (Peer other : peers.values()) {
                if (other.room == peer.room) other.client.send(SocketEventId.GLOBAL_PEER_PIN_BROADCAST.getId(), UUID.randomUUID().toString(), payload);
            }
        }
        // Consumer toggles and audio activity need no answer.
    }

    /** A host permission of the participant's preset; absent is false. */
    private static boolean permitted(MeetingRoutes.Participant participant, String permission) {
        com.google.gson.JsonObject permissions = MeetingRoutes.preset(participant.preset).getAsJsonObject("permissions");
        return permissions.has(permission) && permissions.get(permission).getAsBoolean();
    }

    /** A client that left the media room or went away: its producers close and the room hears it left. */
    static void left(MeetingSocket.Client client) {
        Peer peer = peers.remove(client);
        if (peer == null) return;
        for (ProducerState producer : new ArrayList<>(producers.values())) {
            if (producer.getPeerId().equals(peer.id)) closeProducer(peer, producer);
        }
        tell(peer, SocketEventId.PEER_LEAVE_BROADCAST, PeerJoinBroadcastResponse.ADAPTER.encode(
                new PeerJoinBroadcastResponse(new Participant(peer.id, "", null, Collections.emptyList(), ByteString.EMPTY), ByteString.EMPTY)));
    }

    /** Drops a producer: the sections that sent it stop, and the room hears it closed. */
    private static void closeProducer(Peer owner, ProducerState producer) {
        producers.remove(producer.getProducerId());
        for (Peer other : peers.values()) {
            for (Transport transport : other.transports.values()) {
                for (Section section : transport.sections) {
                    if (producer.getProducerId().equals(section.consumerOf)) section.direction = "inactive";
                }
            }
        }
        tell(owner, SocketEventId.PEER_PRODUCER_CLOSE_BROADCAST, ProducerState.ADAPTER.encode(producer));
    }

    private static Participant describe(Peer peer, String name) {
        List<ProducerState> media = new ArrayList<>();
        for (ProducerState producer : producers.values()) if (producer.getPeerId().equals(peer.id)) media.add(producer);
        return new Participant(peer.id, name, null, media, ByteString.EMPTY);
    }

    /** Sends an event to the other peers of the sender's media room. */
    private static void tell(Peer from, SocketEventId event, byte[] payload) {
        for (Peer other : peers.values()) {
            if (other != from && other.room == from.room) other.client.send(event.getId(), UUID.randomUUID().toString(), payload);
        }
    }

    private static void error(MeetingSocket.Client client, String messageId, String message) {
        client.send(65535, messageId, app.error.SocketError.ADAPTER.encode(new app.error.SocketError(message, ByteString.EMPTY)));
    }

    /** Answers an offer of a transport: each section mirrored (what the peer sends is received), none sending. */
    private static String answer(Transport transport, String offer) {
        StringBuilder sdp = new StringBuilder(header());
        for (List<String> lines : sections(offer)) {
            String mid = value(lines, "a=mid:");
            String kind = lines.get(0).substring(2).split(" ")[0];
            String direction = direction(lines);
            String mine = direction.equals("sendonly") || direction.equals("sendrecv") ? "recvonly" : "inactive";
            List<String> codecs = new ArrayList<>();
            for (String line : lines) if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) codecs.add(line);
            Section known = null;
            for (Section section : transport.sections) if (section.mid.equals(mid)) known = section;
            if (known == null && !kind.equals("application")) transport.sections.add(new Section(mid, kind, mine, codecs, null));
            else if (known != null && known.msid == null) known.direction = mine;
            sdp.append(section(lines.get(0), mid, kind.equals("application") ? null : mine, codecs, null));
        }
        return sdp.toString();
    }

    /** This node's offer on a receiving transport: every section it knows, in order. */
    private static String offer(Transport transport) {
        StringBuilder sdp = new StringBuilder(header());
        for (Section section : transport.sections) {
            String payloads = String.join(" ", payloads(section.codecs));
            sdp.append(section("m=" + section.kind + " 9 UDP/TLS/RTP/SAVPF " + payloads, section.mid, section.direction, section.codecs,
                    section.direction.equals("sendonly") ? section.msid : null));
        }
        return sdp.toString();
    }

    private static String header() {
        return "v=0\r\no=- " + (System.nanoTime() & 0xffffffffL) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
    }

    private static String section(String mLine, String mid, String direction, List<String> codecs, String msid) {
        StringBuilder sdp = new StringBuilder(mLine).append("\r\nc=IN IP4 127.0.0.1\r\na=mid:").append(mid).append("\r\n");
        if (direction != null) sdp.append("a=").append(direction).append("\r\n");
        for (String codec : codecs) sdp.append(codec).append("\r\n");
        if (msid != null) {
            sdp.append("a=msid:").append(msid).append("\r\n");
            sdp.append("a=ssrc:").append(msid.hashCode() & 0x7fffffff).append(" msid:").append(msid).append("\r\n");
        }
        return sdp.toString();
    }

    private static List<String> codecs(String kind) {
        List<String> codecs = new ArrayList<>();
        if (kind.equals("audio")) {
            codecs.add("a=rtpmap:111 opus/48000/2");
            codecs.add("a=fmtp:111 minptime=10;useinbandfec=1");
        } else {
            codecs.add("a=rtpmap:96 VP8/90000");
            codecs.add("a=rtcp-fb:96 nack");
        }
        return codecs;
    }

    private static List<String> payloads(List<String> codecs) {
        List<String> payloads = new ArrayList<>();
        for (String codec : codecs) if (codec.startsWith("a=rtpmap:")) payloads.add(codec.substring(9).split(" ")[0]);
        return payloads;
    }

    private static String nextMid(Transport transport) {
        int next = 0;
        for (Section section : transport.sections) {
            try {
                next = Math.max(next, Integer.parseInt(section.mid) + 1);
            } catch (NumberFormatException ignored) {
                // A mid that is no number takes no place in the count.
            }
        }
        return String.valueOf(next);
    }

    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r\n|\n")) {
            if (line.isBlank()) continue;
            if (line.startsWith("m=")) sections.add(new ArrayList<>());
            if (!sections.isEmpty()) sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    private static String value(List<String> lines, String prefix) {
        for (String line : lines) if (line.startsWith(prefix)) return line.substring(prefix.length());
        return "";
    }

    private static String direction(List<String> lines) {
        for (String line : lines) {
            if (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive") || line.equals("a=sendrecv")) return line.substring(2);
        }
        return "sendrecv";
    }
}
