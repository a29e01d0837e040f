package backend;

import chatproto.ChatMessageDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import okio.ByteString;
import proto.PollDto;
import proto.TextFieldStyles;
import socket.SocketPeer;
import socket2.SocketEventName;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the realtime meeting server's REST API (network.api.DyteApiClient), part of the
 * backend stand-in: it hands out participant tokens for a meeting (as the server's add-participant
 * call does for the app's live-class API), and answers the engine's calls under /v2/ with
 * "Authorization: Bearer <participant token>": the participant's details and preset (presets from
 * stubs/backend/meeting.json), the room's node (the room socket, MeetingSocket) and the organisation's
 * plugins (from meeting.json, with their pages under /plugins/), the places chat files are uploaded to
 * (/v2/chat/presigned-url, kept under /chat-files/), and a recording's start, the running one and its stop (start and stop told to the room on its socket). It also stands in for the call-stats
 * collector (/api/v1/message, setting "reader.meeting.collector"): it keeps the reports posted, and for the IP
 * location service (/location, setting "reader.meeting.location"). Rooms live in memory;
 * MeetingSocket keeps who joined, the chat and the polls in them.
 * The app reaches it through the setting "reader.meeting.api" (http://127.0.0.1:<port>).
 */
public final class MeetingRoutes {

    /** One meeting: its title and, on the room socket, the peers in it, its chat and its polls. */
    static final class Room {
        final String id;
        final String title;
        final List<SocketPeer> peers = new CopyOnWriteArrayList<>();
        final List<ChatMessageDto> messages = new CopyOnWriteArrayList<>();
        final List<PollDto> polls = new CopyOnWriteArrayList<>();
        final List<MeetingSocket.Client> waiting = new CopyOnWriteArrayList<>();
        final java.util.Set<String> admitted = ConcurrentHashMap.newKeySet();
        /** The plugins on in the room, each with the peer that added it; their stores by "plugin/store", by key. */
        final Map<String, String> plugins = new ConcurrentHashMap<>();
        final Map<String, Map<String, plugin.PluginStoreItem>> stores = new ConcurrentHashMap<>();
        /** The id of the recording running in the room, or null. */
        volatile String recording;

        Room(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /** One participant a token was handed out to. */
    static final class Participant {
        final String id;
        final String name;
        final String preset;
        final Room room;

        Participant(String id, String name, String preset, Room room) {
            this.id = id;
            this.name = name;
            this.preset = preset;
            this.room = room;
        }
    }

    private static JsonObject seed;
    private static JsonObject presets;
    private static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private static final Map<String, Participant> participants = new ConcurrentHashMap<>();
    private static final List<JsonObject> reportedStats = new CopyOnWriteArrayList<>();
    /** The chat's files by path; null until the place handed out is uploaded to. */
    private static final Map<String, byte[]> chatFiles = java.util.Collections.synchronizedMap(new java.util.HashMap<>());

    private MeetingRoutes() {
    }

    /** Forgets earlier rooms, loads the presets and answers /v2/ on the started server. */
    static void install(HttpServer server) throws IOException {
        rooms.clear();
        participants.clear();
        seed = JsonParser.parseString(new String(Files.readAllBytes(seed().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        presets = seed.getAsJsonObject("presets");
        server.createContext("/v2/", MeetingRoutes::serve);
        reportedStats.clear();
        server.createContext("/api/v1/message", MeetingRoutes::collect);
        server.createContext("/location", MeetingRoutes::locate);
        server.createContext("/plugins/", MeetingRoutes::pluginPage);
        chatFiles.clear();
        server.createContext("/chat-files/", MeetingRoutes::chatFile);
    }

    /** The chat's file store: a PUT to a place handed out by /v2/chat/presigned-url keeps the bytes, a GET gives them back. */
    private static void chatFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 404;
        if (exchange.getRequestMethod().equals("PUT") && chatFiles.containsKey(path) && chatFiles.get(path) == null) {
            chatFiles.put(path, body);
            body = new byte[0];
            status = 200;
        } else if (exchange.getRequestMethod().equals("GET") && chatFiles.get(path) != null) {
            body = chatFiles.get(path);
            status = 200;
        } else {
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A plugin's page: its name, as the organisation's plugins list it. */
    private static void pluginPage(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/plugins/".length());
        String name = null;
        for (com.google.gson.JsonElement plugin : seed.getAsJsonArray("plugins")) {
            if (plugin.getAsJsonObject().get("id").getAsString().equals(id)) name = plugin.getAsJsonObject().get("name").getAsString();
        }
        byte[] body = ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(name == null ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * The IP location service (and its legacy form under /location/legacy): the caller's address as
     * this server sees it; a loopback address has no city, region or coordinates to give.
     */
    private static void locate(HttpExchange exchange) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** The call-stats collector: keeps each posted report of entries. */
    private static void collect(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        try {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            if (report.has("auth") && report.getAsJsonObject("payload").has("entries")) {
                reportedStats.add(report);
                status = 200;
            }
        } catch (RuntimeException ignored) {
            // Not a report: refused.
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The call-stats reports posted to the collector so far, oldest first. */
    public static List<JsonObject> reportedStats() {
        return reportedStats;
    }

    /**
     * Adds a participant with the given preset to the meeting (made on first use with its title)
     * and returns the participant's token: a JWT whose payload names the meeting, the organisation
     * and the participant.
     */
    public static String participantToken(String meetingId, String title, String name, String preset) {
        if (!presets.has(preset)) throw new IllegalArgumentException("No preset " + preset);
        Room room = rooms.computeIfAbsent(meetingId, id -> new Room(id, title));
        JsonObject payload = new JsonObject();
        payload.addProperty("meetingId", meetingId);
        payload.addProperty("orgId", orgId());
        payload.addProperty("participantId", UUID.randomUUID().toString());
        Base64.Encoder base64 = Base64.getEncoder();
        String token = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
        participants.put(token, new Participant(payload.get("participantId").getAsString(), name, preset, room));
        return token;
    }

    /** A preset of stubs/backend/meeting.json by name. */
    static JsonObject preset(String name) {
        return presets.getAsJsonObject(name);
    }

    /** The participant a token belongs to, or null. */
    static Participant participant(String token) {
        return token == null ? null : participants.get(token);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Participant self = participant(auth == null ? null : auth.replaceFirst("^Bearer ", ""));
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        int status = 200;
        JsonObject out = new JsonObject();
        if (path.equals("/v2/chat/presigned-url")) {
            // A place to upload a chat file of a room that exists, and where it is then fetched from.
            Map<String, String> query = new java.util.HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8));
            }
            boolean known = false;
            for (Room room : rooms.values()) known |= room.title.equals(query.get("roomUUID"));
            if (!known || query.get("fileName") == null) {
                status = 404;
                out.addProperty("success", false);
            } else {
                String place = "/chat-files/" + UUID.randomUUID();
                chatFiles.put(place, null);
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JsonObject data = new JsonObject();
                data.addProperty("putLocation", base + place);
                data.addProperty("getLocation", base + place);
                out.add("data", data);
            }
        } else if (self == null) {
            status = 401;
            out.addProperty("success", false);
            JsonObject error = new JsonObject();
            error.addProperty("code", 401);
            error.addProperty("message", "Unauthorized");
            out.add("error", error);
        } else if (path.equals("/v2/internals/participant-details")) {
            JsonObject participant = new JsonObject();
            participant.addProperty("id", self.id);
            participant.addProperty("name", self.name);
            participant.addProperty("custom_participant_id", self.id);
            participant.addProperty("organization_id", orgId());
            JsonObject data = new JsonObject();
            data.add("participant", participant);
            data.add("preset", presets.get(self.preset));
            out.addProperty("success", true);
            out.add("data", data);
        } else if (path.equals("/v2/internals/rooms") && exchange.getRequestMethod().equals("POST")) {
            // The room runs on a CF media node (sfu 3, MediaNode), reached on the room socket.
            JsonObject data = new JsonObject();
            data.addProperty("title", self.room.title);
            data.addProperty("room_node_link", MeetingSocket.url());
            data.addProperty("sfu", 3);
            out.addProperty("success", true);
            out.add("data", data);
        } else if (path.equals("/v2/recordings") && exchange.getRequestMethod().equals("POST")) {
            // A preset that may record starts one; the room hears that recording began.
            JsonObject permissions = preset(self.preset).getAsJsonObject("permissions");
            if (permissions.has("can_record") && permissions.get("can_record").getAsBoolean()) {
                String id = UUID.randomUUID().toString();
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                out.add("data", data);
                self.room.recording = id;
                MeetingSocket.broadcast(self.room, SocketEventName.RECORDING_STARTED.getId(),
                        TextFieldStyles.ADAPTER.encode(new TextFieldStyles(id, ByteString.EMPTY)));
            } else {
                status = 403;
                out.addProperty("success", false);
            }
        } else if (path.startsWith("/v2/recordings/active-recording/") && self.room.recording != null) {
            JsonObject data = new JsonObject();
            data.addProperty("id", self.room.recording);
            out.add("data", data);
        } else if (path.startsWith("/v2/recordings/") && exchange.getRequestMethod().equals("PUT")) {
            // Stopping the running recording: the room hears that recording ended. Any other id is not found.
            String id = path.substring("/v2/recordings/".length());
            if (id.equals(self.room.recording)) {
                self.room.recording = null;
                MeetingSocket.broadcast(self.room, SocketEventName.RECORDING_STOPPED.getId(),
                        TextFieldStyles.ADAPTER.encode(new TextFieldStyles(id, ByteString.EMPTY)));
                out.addProperty("success", true);
            } else {
                status = 404;
                out.addProperty("success", false);
            }
        } else if (path.equals("/v2/plugins/user")) {
            // The organisation's plugins (stubs/backend/meeting.json), each page served under /plugins/.
            JsonArray plugins = new JsonArray();
            for (com.google.gson.JsonElement seeded : seed.getAsJsonArray("plugins")) {
                JsonObject plugin = seeded.getAsJsonObject().deepCopy();
                plugin.addProperty("organizationId", orgId());
                plugin.addProperty("baseURL", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/plugins/" + plugin.get("id").getAsString());
                plugins.add(plugin);
            }
            JsonObject data = new JsonObject();
            data.add("plugins", plugins);
            out.add("data", data);
        } else {
            status = 404;
            out.addProperty("success", false);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String orgId() {
        return BackendServer.list("orgs").get(0).getAsJsonObject().get("_id").getAsString();
    }

    private static File seed() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/backend/meeting.json");
            if (seed.isFile()) return seed;
        }
        throw new IllegalStateException("stubs/backend/meeting.json not found above " + System.getProperty("user.dir"));
    }
}
