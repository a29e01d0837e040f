// Stand-in for the live class's STOMP socket (https://live.example/t/api/campaign/public/ws in
// DyteMeetingActivity.connectWebSocket), part of the backend stand-in: STOMP 1.2 over a plain
// WebSocket. It answers CONNECT with CONNECTED and beats every 10 s as the client asks, keeps each
// connection's SUBSCRIBEs, and sends MESSAGE frames to the class's topic (/topic/public.<class>)
// and to a user's queue (/queue/liveclass.<class>.user.<user>). It keeps each class's open poll:
// there is no host client, so a test's own call starts a poll (POLL_CREATE to the class) and ends
// it (POLL_END with its stats). A learner's SEND /app/poll.answer is recorded, and the user's queue
// gets the poll's stats from the answers received (POLL_ANSWER), or an EVENT_STATUS 400 carrying
// them when the answer comes twice or after the end. A learner joining during a poll gets it as
// it subscribes to the class's topic. The app reaches it through the setting "reader.liveclass.socket" (ws://127.0.0.1:<port>).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class LiveClassSocket {

    private static final int HEARTBEAT_MS = 10_000;
    private static ServerSocket server;
    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    private static final AtomicInteger messageIds = new AtomicInteger();
    /** Each class's latest poll, open or ended. */
    private static final Map<String, Poll> polls = new HashMap<>();

    private LiveClassSocket() {
    }

    private static final class Poll {
        final JsonObject detail;
        final List<String> correctAnswers;
        final Map<String, List<String>> answers = new LinkedHashMap<>();

        Poll(JsonObject detail, List<String> correctAnswers) {
            this.detail = detail;
            this.correctAnswers = correctAnswers;
        }

        boolean open() {
            return detail.get("active").getAsBoolean() && System.currentTimeMillis() < detail.get("endEpoch").getAsLong();
        }

        /** The correct options, how many answers chose each option, and how many answered. */
        JsonObject stats(String event) {
            JsonObject stats = new JsonObject();
            stats.addProperty("event", event);
            JsonArray correct = new JsonArray();
            correctAnswers.forEach(correct::add);
            stats.add("correctAnswers", correct);
            JsonObject attempts = new JsonObject();
            for (List<String> answer : answers.values()) {
                for (String option : answer) {
                    attempts.addProperty(option, attempts.has(option) ? attempts.get(option).getAsInt() + 1 : 1);
                }
            }
            stats.add("answerAttempts", attempts);
            stats.addProperty("totalAttempts", answers.size());
            return stats;
        }
    }

    /** Starts once per process on a free port of this machine; later calls keep that server. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = WebSocket.listen("liveclass-socket", socket -> new Client(socket).run());
            // Beats on an executor: a sleeping loop here would sleep on the tests' clock.
            Executors.newSingleThreadScheduledExecutor(beat -> {
                Thread heartbeat = new Thread(beat, "liveclass-socket-heartbeat");
                heartbeat.setDaemon(true);
                return heartbeat;
            }).scheduleAtFixedRate(() -> clients.forEach(client -> client.ws.send("\n")), HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
        }
        return server.getLocalPort();
    }

    /** The address the app's setting "reader.liveclass.socket" takes. */
    public static String url() throws IOException {
        return "ws://127.0.0.1:" + start();
    }

    /**
     * The class's host starts a poll (type binary_choice, single_correct or multiple_correct, with
     * its number of options and its correct options) open for the given time; only tests call this.
     */
    public static synchronized String startPoll(String classId, String type, int options, List<String> correctAnswers, long openMillis) {
        Poll previous = polls.get(classId);
        JsonObject detail = new JsonObject();
        detail.addProperty("event", "POLL_CREATE");
        detail.addProperty("id", UUID.randomUUID().toString());
        detail.addProperty("type", type);
        detail.addProperty("pollNumber", previous == null ? 1 : previous.detail.get("pollNumber").getAsInt() + 1);
        detail.addProperty("pollOptions", options);
        detail.addProperty("includeInLeaderBoard", true);
        detail.addProperty("active", true);
        detail.addProperty("endEpoch", System.currentTimeMillis() + openMillis);
        polls.put(classId, new Poll(detail, correctAnswers));
        deliver("/topic/public." + classId, detail);
        return detail.get("id").getAsString();
    }

    /** The class's host ends its poll: the class gets POLL_END with the poll's stats; only tests call this. */
    public static synchronized void endPoll(String classId) {
        Poll poll = polls.get(classId);
        poll.detail.addProperty("active", false);
        deliver("/topic/public." + classId, poll.stats("POLL_END"));
    }

    /** A learner's answer: recorded once while the poll is open; the user's queue gets the stats. */
    private static synchronized void answer(String classId, String userId, JsonObject body) {
        Poll poll = polls.get(classId);
        String queue = "/queue/liveclass." + classId + ".user." + userId;
        if (poll == null || !poll.detail.get("id").getAsString().equals(body.get("pollId").getAsString())) return;
        if (poll.open() && !poll.answers.containsKey(userId)) {
            List<String> selected = new java.util.ArrayList<>();
            body.getAsJsonArray("selectedAnswers").forEach(option -> selected.add(option.getAsString()));
            poll.answers.put(userId, selected);
            deliver(queue, poll.stats("POLL_ANSWER"));
        } else {
            JsonObject status = new JsonObject();
            status.addProperty("event", "EVENT_STATUS");
            status.addProperty("code", 400);
            status.add("data", poll.stats("POLL_ANSWER"));
            deliver(queue, status);
        }
    }

    /** An open poll that the user has not answered goes to a learner as it subscribes to the class's topic. */
    private static synchronized void subscribed(Client client, String classId, String userId, String destination) {
        Poll poll = polls.get(classId);
        if (destination.equals("/topic/public." + classId)
                && poll != null && poll.open() && !poll.answers.containsKey(userId)) {
            client.message(destination, poll.detail);
        }
    }

    private static void deliver(String destination, JsonElement payload) {
        for (Client client : clients) client.message(destination, payload);
    }

    private static final class Client {
        private final Socket socket;
        private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
        private WebSocket ws;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                ws = new WebSocket(s);
                if (!ws.handshake()) return;
                clients.add(this);
                String text;
                while ((text = ws.readText()) != null) onFrame(text);
            } catch (IOException | RuntimeException ignored) {
                // The client went away.
            } finally {
                clients.remove(this);
            }
        }

        /** One STOMP frame: its command, headers and body up to the NUL; a bare newline is a heartbeat. */
        private void onFrame(String text) throws IOException {
            String frame = text.replaceFirst("^[\r\n]+", "");
            if (frame.isEmpty()) return;
            int end = frame.indexOf("\n\n");
            String[] lines = (end < 0 ? frame : frame.substring(0, end)).split("\n");
            String body = end < 0 ? "" : frame.substring(end + 2).replaceFirst("\0[\\s\\S]*$", "");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) headers.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
            String classId = ws.query("liveClassId");
            String userId = ws.query("userId");
            switch (lines[0].trim()) {
                case "CONNECT":
                case "STOMP":
                    ws.send("CONNECTED\nversion:1.2\nheart-beat:" + HEARTBEAT_MS + "," + HEARTBEAT_MS + "\n\n\0");
                    break;
                case "SUBSCRIBE":
                    subscriptions.put(headers.get("destination"), headers.get("id"));
                    subscribed(this, classId, userId, headers.get("destination"));
                    break;
                case "UNSUBSCRIBE":
                    subscriptions.values().remove(headers.get("id"));
                    break;
                case "SEND":
                    if ("/app/poll.answer".equals(headers.get("destination"))) {
                        answer(classId, userId, JsonParser.parseString(body).getAsJsonObject());
                    }
                    break;
                case "DISCONNECT":
                    socket.close();
                    break;
                default:
                    break;
            }
        }

        /** A MESSAGE frame, when this connection subscribes the destination. */
        void message(String destination, JsonElement payload) {
            String id = subscriptions.get(destination);
            if (id == null) return;
            ws.send("MESSAGE\ndestination:" + destination + "\nsubscription:" + id + "\nmessage-id:"
                    + messageIds.incrementAndGet() + "\ncontent-type:application/json\n\n" + payload + "\0");
        }
    }
}
