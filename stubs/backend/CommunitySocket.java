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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunitySocket {

    private static ServerSocket server;
    private static final List<Client> clients = new CopyOnWriteArrayList<>();

    private CommunitySocket() {
    }

    /** Starts once per process on a free port of this machine; later calls keep that server. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> new Client(socket).run(), "community-socket-client").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "community-socket");
            accept.setDaemon(true);
            accept.start();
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
        for (Client client : clients) client.send("42" + packet);
    }

    private static final class Client {
        private final Socket socket;
        private OutputStream out;
        private String userId;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                if (!handshake(in)) return;
                send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000,\"maxPayload\":1000000}");
                clients.add(this);
                String text;
                while ((text = readText(in)) != null) onPacket(text);
            } catch (IOException | RuntimeException ignored) {
                // The client went away.
            } finally {
                clients.remove(this);
            }
        }

        /** Answers the HTTP upgrade to a WebSocket; false for any other request. */
        private boolean handshake(DataInputStream in) throws IOException {
            String key = null;
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    String header = line.toString().trim();
                    if (header.isEmpty()) break;
                    if (header.toLowerCase().startsWith("sec-websocket-key:")) key = header.substring(18).trim();
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            if (key == null) return false;
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        }

        /** The next text message; pings are answered, and null comes at close or end of stream. */
        private String readText(DataInputStream in) throws IOException {
            while (true) {
                int b0 = in.read();
                if (b0 == -1) return null;
                int b1 = in.readUnsignedByte();
                long length = b1 & 0x7f;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) return null;
                if (opcode == 9) frame(0xA, payload);
                if (opcode == 1) return new String(payload, StandardCharsets.UTF_8);
            }
        }

        private void onPacket(String text) {
            if (text.equals("2")) {
                send("3");
            } else if (text.startsWith("40")) {
                JsonObject auth = text.length() > 2 ? JsonParser.parseString(text.substring(2)).getAsJsonObject() : new JsonObject();
                String token = auth.has("token") ? auth.get("token").getAsString().replaceFirst("^Bearer ", "") : null;
                userId = token == null ? null : BackendServer.userOfToken(token);
                send(userId == null ? "44{\"message\":\"Unauthorized\"}" : "40{\"sid\":\"" + UUID.randomUUID() + "\"}");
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
                        send("42" + packet);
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

        synchronized void send(String text) {
            try {
                frame(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The client went away; its reader ends the connection.
            }
        }

        private synchronized void frame(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
