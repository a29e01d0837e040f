// Stand-in for the realtime meeting's room socket (socket2.SocketService2 over app.socket.SocketClient),
// part of the backend stand-in: a plain WebSocket whose binary frames carry the app's Wire
// ClientMessage (event, message id, payload). A participant token from MeetingRoutes opens it; it
// keeps who joined each room, the room's chat (sent to the room or to peers) and its polls
// (created, listed and voted), answers a request under its message id, hands the media events to
// MediaNode and the plugin events to MeetingPlugins, and tells the room's other
// clients under the event ids of socket2.SocketEventName and app.polls2.PollEvent (a stage request
// reaches the room as the requester's stage status), and holds a participant whose preset waits in
// the room's waiting room until a host admits or denies it; a host may remove a peer (KICK). It sends the
// heartbeat "2" that the client answers. The app reaches it through the setting
// "reader.meeting.socket" (ws://127.0.0.1:<port>), which MeetingRoutes also gives as the room node.
package backend;

import app.error.SocketError;
import app.message.ClientMessage;
import app.polls2.PollEvent;
import chatproto.ChatMessageDto;
import chatproto.MessagesResponse;
import chatproto.PeersEnvelope;
import chatproto.RoomEnvelope;
import chatproto.SendToPeersRequest;
import chatproto.SendToRoomRequest;
import okio.ByteString;
import proto.CreatePollRequest;
import proto.PollDto;
import proto.PollEventMessage;
import proto.PollListMessage;
import proto.PollOptionDto;
import proto.PollVoteDto;
import proto.VotePollRequest;
import socket.PeerStatusUpdate;
import socket.RoomPeersInfoResponse;
import socket.SocketJoinRequest;
import socket.SocketPeer;
import socket.SocketPeerResponse;
import socket.StageType;
import socket.WaitingRoomRequest;
import com.google.gson.JsonObject;
import socket2.SocketEventName;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeetingSocket {

    private static final int ERROR_EVENT = 65535;
    private static ServerSocket server;
    private static final List<Client> clients = new CopyOnWriteArrayList<>();

    private MeetingSocket() {
    }

    /** Starts once per process on a free port of this machine; later calls keep that server. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = WebSocket.listen("meeting-socket", socket -> new Client(socket).run());
            Thread heartbeat = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(20_000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (Client client : clients) client.ws.send("2");
                }
            }, "meeting-socket-heartbeat");
            heartbeat.setDaemon(true);
            heartbeat.start();
        }
        return server.getLocalPort();
    }

    /** The address the app's setting "reader.meeting.socket" takes. */
    public static String url() {
        try {
            return "ws://127.0.0.1:" + start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The clients that joined the room. */
    static List<Client> joined(MeetingRoutes.Room room) {
        List<Client> joined = new ArrayList<>();
        for (Client client : clients) if (client.joined(room)) joined.add(client);
        return joined;
    }

    /** Tells every joined client of the room an event that the REST side caused (a recording start). */
    static void broadcast(MeetingRoutes.Room room, int event, byte[] payload) {
        Client.tell(room, null, event, payload);
    }

    static final class Client {
        private final Socket socket;
        private WebSocket ws;
        private MeetingRoutes.Participant participant;
        private SocketPeer peer;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                ws = new WebSocket(s);
                if (!handshake()) return;
                clients.add(this);
                byte[] frame;
                while ((frame = ws.read(2)) != null) {
                    ClientMessage message = ClientMessage.ADAPTER.decode(frame);
                    byte[] payload = message.getPayload() == null ? new byte[0] : message.getPayload().toByteArray();
                    onMessage(message.getEvent(), message.getMessageId(), payload);
                }
            } catch (IOException | RuntimeException ignored) {
                // The client went away.
            } finally {
                clients.remove(this);
                MediaNode.left(this);
                if (peer != null) participant.room.peers.remove(peer);
                if (participant != null && participant.room.waiting.remove(this)) tellHosts(participant.room, null, SocketEventName.WAITING_ROOM_PEER_LEFT.getId(), waitingRequest());
            }
        }

        /** Answers the upgrade of a request whose token belongs to its room; false otherwise. */
        private boolean handshake() throws IOException {
            boolean upgrade = ws.readRequest();
            participant = MeetingRoutes.participant(ws.query("authToken"));
            if (!upgrade || participant == null || !participant.room.id.equals(ws.query("roomID"))) {
                ws.refuse();
                return false;
            }
            ws.accept();
            return true;
        }

        private void onMessage(int event, String messageId, byte[] payload) throws IOException {
            MeetingRoutes.Room room = participant.room;
            if (event == SocketEventName.JOIN_ROOM.getId()) {
                SocketPeer asked = SocketJoinRequest.ADAPTER.decode(payload).getPeer();
                if (asked == null) {
                    send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("A peer is needed", ByteString.EMPTY)));
                    return;
                }
                if (peer != null) room.peers.remove(peer);
                peer = new SocketPeer(asked.getId(), asked.getUserId(), participant.name, asked.getCustomId(), participant.preset, ByteString.EMPTY);
                if (waits()) {
                    // Held in the waiting room until a host admits it; the hosts hear it waits.
                    room.waiting.add(this);
                    send(event, messageId, SocketPeerResponse.ADAPTER.encode(new SocketPeerResponse(peer, true, Collections.emptyList(), ByteString.EMPTY)));
                    tellHosts(room, null, SocketEventName.WAITING_ROOM_REQUEST.getId(), waitingRequest());
                    return;
                }
                room.peers.add(peer);
                List<WaitingRoomRequest> waiting = new ArrayList<>();
                if (permittedHost("accept_waiting_requests")) for (Client client : room.waiting) waiting.add(client.waitingRequest());
                send(event, messageId, SocketPeerResponse.ADAPTER.encode(new SocketPeerResponse(peer, false, waiting, ByteString.EMPTY)));
            } else if (peer == null || room.waiting.contains(this)) {
                send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("Join the room first", ByteString.EMPTY)));
            } else if (event == SocketEventName.ACCEPT_WAITING_ROOM_REQUEST.getId() || event == SocketEventName.REJECT_WAITING_ROOM_REQUEST.getId()) {
                // A host admits or turns away one who waits; the others hosts hear it no longer waits.
                if (!permittedHost("accept_waiting_requests")) {
                    send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("Not permitted", ByteString.EMPTY)));
                    return;
                }
                String asked = WaitingRoomRequest.ADAPTER.decode(payload).getPeerId();
                Client waiting = null;
                for (Client client : room.waiting) if (client.peer.getId().equals(asked)) waiting = client;
                if (waiting == null) {
                    send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("No one waits as " + asked, ByteString.EMPTY)));
                    return;
                }
                room.waiting.remove(waiting);
                boolean admit = event == SocketEventName.ACCEPT_WAITING_ROOM_REQUEST.getId();
                if (admit) room.admitted.add(waiting.participant.id);
                waiting.send(admit ? SocketEventName.WAITING_ROOM_ADMITTED.getId() : SocketEventName.WAITING_ROOM_DENIED.getId(), UUID.randomUUID().toString(), new byte[0]);
                send(event, messageId, new byte[0]);
                tellHosts(room, this, SocketEventName.WAITING_ROOM_PEER_LEFT.getId(), waiting.waitingRequest());
            } else if (event == SocketEventName.GET_ROOM_PEERS_INFO.getId()) {
                send(event, messageId, RoomPeersInfoResponse.ADAPTER.encode(new RoomPeersInfoResponse(new ArrayList<>(room.peers), ByteString.EMPTY)));
            } else if (event == SocketEventName.GET_MESSAGES.getId()) {
                send(event, messageId, MessagesResponse.ADAPTER.encode(new MessagesResponse(new ArrayList<>(room.messages), ByteString.EMPTY)));
            } else if (event == SocketEventName.SEND_MESSAGE_TO_ROOM.getId()) {
                SendToRoomRequest request = SendToRoomRequest.ADAPTER.decode(payload);
                ChatMessageDto message = chat(request.getType(), request.getContent(), (long) room.messages.size() + 1);
                room.messages.add(message);
                tell(room, null, event, RoomEnvelope.ADAPTER.encode(new RoomEnvelope(message, ByteString.EMPTY)));
            } else if (event == SocketEventName.SEND_MESSAGE_TO_PEERS.getId()) {
                SendToPeersRequest request = SendToPeersRequest.ADAPTER.decode(payload);
                ChatMessageDto message = chat(request.getType(), request.getContent(), null);
                tell(room, request.getRecipients(), event, PeersEnvelope.ADAPTER.encode(new PeersEnvelope(message, ByteString.EMPTY)));
            } else if (event == SocketEventName.KICK.getId()) {
                // A host removes one peer: that peer hears it was removed and leaves, and the room hears it left.
                if (!permittedHost("kick_participant")) {
                    send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("Not permitted", ByteString.EMPTY)));
                    return;
                }
                String asked = app.media.edge.KickPeerRequest.ADAPTER.decode(payload).getParticipant_id();
                tell(room, Collections.singletonList(asked), event, new byte[0]);
                for (Client client : clients) {
                    if (client.peer == null || client.participant.room != room || !client.peer.getId().equals(asked)) continue;
                    MediaNode.left(client);
                    room.peers.remove(client.peer);
                }
                send(event, messageId, new byte[0]);
            } else if (event == SocketEventName.REQUEST_STAGE_ACCESS.getId()) {
                PeerStatusUpdate update = new PeerStatusUpdate(peer.getId(), StageType.STAGE_TYPE_REQUESTED_STAGE, ByteString.EMPTY);
                tell(room, null, SocketEventName.PEER_STAGE_STATUS_UPDATE.getId(), PeerStatusUpdate.ADAPTER.encode(update));
            } else if (event == PollEvent.CREATE_POLL.getId()) {
                if (!permitted("can_create")) return;
                CreatePollRequest request = CreatePollRequest.ADAPTER.decode(payload);
                List<PollOptionDto> options = new ArrayList<>();
                for (String text : request.getOptions()) options.add(new PollOptionDto(text, 0L, Collections.emptyList(), ByteString.EMPTY));
                PollDto poll = new PollDto(UUID.randomUUID().toString(), request.getQuestion(), request.getAnonymous(), false, participant.name, options, ByteString.EMPTY);
                room.polls.add(poll);
                tell(room, null, event, PollEventMessage.ADAPTER.encode(new PollEventMessage(poll, ByteString.EMPTY)));
            } else if (event == PollEvent.GET_POLLS.getId()) {
                send(event, messageId, PollListMessage.ADAPTER.encode(new PollListMessage(new ArrayList<>(room.polls), ByteString.EMPTY)));
            } else if (event == PollEvent.VOTE_POLL.getId()) {
                if (permitted("can_vote")) vote(room, VotePollRequest.ADAPTER.decode(payload));
            } else if (MeetingPlugins.handles(event)) {
                MeetingPlugins.onMessage(this, participant, event, messageId, payload);
            } else if (MediaNode.handles(event)) {
                MediaNode.onMessage(this, participant, event, messageId, payload);
            } else {
                send(ERROR_EVENT, messageId, SocketError.ADAPTER.encode(new SocketError("Unknown event " + event, ByteString.EMPTY)));
            }
        }

        /** The peer id this client joined the room as. */
        String peerId() {
            return peer.getId();
        }

        /** Whether this client joined the room and is not held in its waiting room. */
        boolean joined(MeetingRoutes.Room room) {
            return peer != null && participant.room == room && !room.waiting.contains(this);
        }

        /** The name of the participant this client joined as. */
        String name() {
            return participant.name;
        }

        /** Counts one vote a participant casts in a poll, then tells the room the poll's new state. */
        private void vote(MeetingRoutes.Room room, VotePollRequest request) {
            for (PollDto poll : room.polls) {
                if (!poll.getPollId().equals(request.getPollId())) continue;
                if (request.getIndex() < 0 || request.getIndex() >= poll.getOptions().size()) return;
                for (PollOptionDto option : poll.getOptions()) {
                    for (PollVoteDto vote : option.getVotes()) if (vote.getId().equals(peer.getId())) return;
                }
                List<PollOptionDto> options = new ArrayList<>(poll.getOptions());
                PollOptionDto chosen = options.get(request.getIndex());
                List<PollVoteDto> votes = new ArrayList<>(chosen.getVotes());
                votes.add(new PollVoteDto(peer.getId(), peer.getName(), ByteString.EMPTY));
                options.set(request.getIndex(), new PollOptionDto(chosen.getText(), (long) votes.size(), votes, ByteString.EMPTY));
                PollDto updated = new PollDto(poll.getPollId(), poll.getQuestion(), poll.getAnonymous(), poll.getHideVotes(), poll.getCreatedBy(), options, ByteString.EMPTY);
                room.polls.set(room.polls.indexOf(poll), updated);
                tell(room, null, PollEvent.UPDATE_POLL.getId(), PollEventMessage.ADAPTER.encode(new PollEventMessage(updated, ByteString.EMPTY)));
                return;
            }
        }

        private boolean permitted(String pollPermission) {
            return MeetingRoutes.preset(participant.preset).getAsJsonObject("permissions").getAsJsonObject("polls").get(pollPermission).getAsBoolean();
        }

        /** A preset permission of this client's participant; absent is false. */
        private boolean permittedHost(String permission) {
            JsonObject permissions = MeetingRoutes.preset(participant.preset).getAsJsonObject("permissions");
            return permissions.has(permission) && permissions.get(permission).getAsBoolean();
        }

        /** Whether this client waits to be admitted: its preset waits and no host let it in yet. */
        private boolean waits() {
            String type = MeetingRoutes.preset(participant.preset).getAsJsonObject("permissions").get("waiting_room_type").getAsString();
            return !type.equals("SKIP") && !participant.room.admitted.contains(participant.id);
        }

        /** This client as the waiting room lists it. */
        private WaitingRoomRequest waitingRequest() {
            return new WaitingRoomRequest(peer.getId(), peer.getUserId(), peer.getName(), null, peer.getCustomId(), participant.preset, ByteString.EMPTY);
        }

        /** Tells the joined clients of the room that may admit, but one. */
        private static void tellHosts(MeetingRoutes.Room room, Client except, int event, byte[] payload) {
            for (Client client : clients) {
                if (client == except || client.peer == null || client.participant.room != room || room.waiting.contains(client)) continue;
                if (client.permittedHost("accept_waiting_requests")) client.send(event, UUID.randomUUID().toString(), payload);
            }
        }

        private static void tellHosts(MeetingRoutes.Room room, Client except, int event, WaitingRoomRequest request) {
            tellHosts(room, except, event, WaitingRoomRequest.ADAPTER.encode(request));
        }

        private ChatMessageDto chat(int type, String content, Long sequence) {
            return new ChatMessageDto(type, peer.getUserId(), peer.getName(), content, System.currentTimeMillis(), sequence,
                    Collections.emptyList(), null, ByteString.EMPTY);
        }

        /** Sends an event to the room's joined clients, or only to those whose peer id is a recipient. */
        private static void tell(MeetingRoutes.Room room, List<String> recipients, int event, byte[] payload) {
            for (Client client : clients) {
                if (client.peer == null || client.participant.room != room || room.waiting.contains(client)) continue;
                if (recipients != null && !recipients.contains(client.peer.getId())) continue;
                client.send(event, UUID.randomUUID().toString(), payload);
            }
        }

        void send(int event, String messageId, byte[] payload) {
            ws.frame(2, ClientMessage.ADAPTER.encode(new ClientMessage(event, messageId, ByteString.of(payload), ByteString.EMPTY)));
        }
    }
}
