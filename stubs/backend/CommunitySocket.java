// Stand-in for the community chat socket (a Socket.IO server, wss://community-backend.example in
// unnamed/SocketManager), part of the backend stand-in: Socket.IO 5 over Engine.IO 4 on a plain
// WebSocket, websocket transport only. It takes join_channel, send_message and delete_message, stores
// through CommunityRoutes, and tells every connected client with message_sent and message_deleted.
// The app reaches it through the setting "reader.community.socket" (ws://127.0.0.1:<port>).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunitySocket {

    private static ServerSocket server;
    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    /** The token that the latest handshake sent. */
    public static volatile String handshakeToken;

    private CommunitySocket() {
    }

    /** Starts once per process on a free port of this machine; later calls keep that server. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = WebSocket.listen("community-socket", socket -> new Client(socket).run());
        }
        return server.getLocalPort();
    }

    /** The address the app's setting "reader.community.socket" takes. */
    public static String url() throws IOException {
        return "ws://127.0.0.1:" + start();
    }

    private static void broadcast(String event, JsonElement... args) {
        JsonArray packet = new JsonArray();
        packet.add(event);
        for (JsonElement arg : args) packet.add(arg);
        for (Client client : clients) client.ws.send("42" + packet);
    }

    private static final class Client {
        private final Socket socket;
        private WebSocket ws;
        private String userId;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                ws = new WebSocket(s);
                if (!ws.handshake()) return;
                ws.send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000,\"maxPayload\":1000000}");
                clients.add(this);
                String text;
                while ((text = ws.readText()) != null) onPacket(text);
            } catch (IOException | RuntimeException ignored) {
                // The client went away.
            } finally {
                clients.remove(this);
            }
        }

        private void onPacket(String text) {
            // Only answers a ping from the client with a pong, and never sends pings of its own;
            // an Engine.IO 4 server sends a ping every pingInterval and expects the client to
            // answer with a pong.
            if (text.equals("2")) {
                ws.send("3");
            } else if (text.startsWith("40")) {
                JsonObject auth = text.length() > 2 ? JsonParser.parseString(text.substring(2)).getAsJsonObject() : new JsonObject();
                String token = auth.has("token") ? auth.get("token").getAsString().replaceFirst("^Bearer ", "") : null;
                handshakeToken = token;
                userId = token == null ? null : BackendServer.userOfToken(token);
                ws.send(userId == null ? "44{\"message\":\"Unauthorized\"}" : "40{\"sid\":\"" + UUID.randomUUID() + "\"}");
            } else if (text.startsWith("42") && userId != null) {
                JsonArray event = JsonParser.parseString(text.substring(text.indexOf('['))).getAsJsonArray();
                JsonElement last = event.get(event.size() - 1);
                JsonObject body = last.isJsonObject() ? last.getAsJsonObject() : new JsonObject();
                switch (event.get(0).getAsString()) {
                    case "join_channel": {
                        JsonObject status = new JsonObject();
                        status.addProperty("joined", true);
                        JsonArray packet = new JsonArray();
                        packet.add("event_status");
                        packet.add("join_channel");
                        packet.add("ok");
                        packet.add(status.toString());
                        ws.send("42" + packet);
                        break;
                    }
                    case "send_message": {
                        JsonObject message = CommunityRoutes.send(userId, body);
                        broadcast("message_sent", message.get("channelId"), JsonParser.parseString("\"ok\""), message);
                        break;
                    }
                    case "delete_message": {
                        String id = body.get("messageUuid").getAsString();
                        if (CommunityRoutes.delete(userId, id)) {
                            broadcast("message_deleted", body.get("channelUuid"), JsonParser.parseString("\"ok\""), body);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
