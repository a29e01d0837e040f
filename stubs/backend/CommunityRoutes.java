package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the community chat backend (the api2 Retrofit client's server), part of the backend
 * stand-in: groups (entities), their channels, members, messages with replies, pins, bookmarks,
 * mentions, search, files, report reasons and reports, held in memory and seeded from
 * stubs/backend/community.json. Calls come under /api/ with "Authorization: Bearer <token>", the
 * community token that sign-in hands out; others get 401. Block and unblock come on the session
 * client, through the main server's user paths. Messages are sent and deleted on the community
 * socket (CommunitySocket), which stores them here.
 */
final class CommunityRoutes {

    private static JsonObject data;

    private CommunityRoutes() {
    }

    /** Loads fresh community state and answers /api/ on the started server. */
    static void install(HttpServer server) throws IOException {
        File seed = new File(seedDir(), "community.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("messages")) named(e.getAsJsonObject());
        server.createContext("/api/", CommunityRoutes::serve);
        CommunitySocket.start();
    }

    static {
        BackendServer.userPath("users/([^/]+)/(block|unblock)", c -> {
            JsonArray blocked = blockedBy(c.user.get("userId").getAsString());
            JsonElement id = JsonParser.parseString("\"" + c.path.group(1) + "\"");
            blocked.remove(id);
            if (c.path.group(2).equals("block")) blocked.add(id);
            return new BackendServer.Reply(200, "");
        });
        BackendServer.userPath("users/blocked", c -> {
            JsonObject out = new JsonObject();
            out.add("users", blockedBy(c.user.get("userId").getAsString()));
            return new BackendServer.Reply(200, out);
        });
        // The organisation's forum posts (seed "posts"), newest first, of one group or matching a
        // search when asked, a page of "limit" from "skip".
        BackendServer.userPath("activities/organization/([^/]+)", c -> {
            java.util.List<JsonObject> posts = new java.util.ArrayList<>();
            for (JsonElement e : BackendServer.list("posts")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("orgId").getAsString().equals(c.path.group(1))) continue;
                if (!c.param("group").isEmpty() && !c.param("group").equals(p.has("group") ? p.get("group").getAsString() : "")) continue;
                if (!p.get("post-html-text").getAsString().toLowerCase().contains(c.param("search").toLowerCase())) continue;
                posts.add(p);
            }
            posts.sort((a, b) -> b.getAsJsonObject("createdDate").get("$date").getAsString()
                    .compareTo(a.getAsJsonObject("createdDate").get("$date").getAsString()));
            int skip = c.param("skip").isEmpty() ? 0 : Math.max(0, Integer.parseInt(c.param("skip")));
            int limit = c.param("limit").isEmpty() ? posts.size() : Integer.parseInt(c.param("limit"));
            JsonArray page = new JsonArray();
            for (JsonObject p : posts.subList(Math.min(skip, posts.size()), Math.min(skip + limit, posts.size()))) page.add(p);
            return ok("data", page);
        });
        // One post with its comments, as a link to the post opens it.
        BackendServer.userPath("userfeed/([^/]+)/get", c -> {
            JsonArray data = new JsonArray();
            data.add(BackendServer.find("posts", "_id", c.path.group(1)));
            return ok("data", data);
        });
        // The organisation's users whose first name starts with "name", to mention in a comment.
        BackendServer.userPath("activities/users/suggestions", c -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : BackendServer.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.get("orgId").equals(c.user.get("orgId")) || !u.get("fname").getAsString().toLowerCase().startsWith(c.param("name"))) continue;
                JsonObject s = new JsonObject();
                s.add("_id", u.get("userId"));
                s.add("fname", u.get("fname"));
                data.add(s);
            }
            return ok("data", data);
        });
        BackendServer.userPath("activities/([^/]+)/addComment/v1", c -> addComment(c, false));
        BackendServer.userPath("v2/activities/([^/]+)/addComment", c -> addComment(c, true));
    }

    /**
     * Stores a comment by the signed-in user on a post (seed "posts"), after its others: its text and
     * the hashtags and users it names (form field "commentData"), and with an image (multipart "file")
     * the image's name and size. Answers the comment's id, with an image its id and the image.
     */
    private static BackendServer.Reply addComment(BackendServer.Call c, boolean withImage) throws IOException {
        JsonObject post = BackendServer.find("posts", "_id", c.path.group(1));
        if (post == null) return null;
        JsonObject sent = JsonParser.parseString(c.param("commentData")).getAsJsonObject();
        JsonObject comment = new JsonObject();
        String id = "comment-" + UUID.randomUUID();
        comment.addProperty("_id", id);
        comment.add("userId", c.user.get("userId"));
        comment.add("comment-html-text", sent.get("commentHtml"));
        JsonObject owner = new JsonObject();
        owner.add("fname", c.user.get("fname"));
        owner.add("role", c.user.get("role"));
        comment.add("comment-owner-info", owner);
        JsonObject created = new JsonObject();
        created.addProperty("$date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now()));
        comment.add("createdDate", created);
        if (sent.has("hashTags")) comment.add("hashTags", sent.get("hashTags"));
        if (sent.has("taggedUsers")) comment.add("taggedUsers", sent.get("taggedUsers"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        if (withImage) {
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(
                    new java.io.ByteArrayInputStream(c.param("file").getBytes(StandardCharsets.ISO_8859_1)));
            if (picture == null) return new BackendServer.Reply(400, BackendServer.message("Not an image"));
            JsonObject image = new JsonObject();
            image.addProperty("name", c.param("fileName"));
            image.addProperty("height", picture.getHeight());
            image.addProperty("width", picture.getWidth());
            JsonArray images = new JsonArray();
            images.add(image);
            comment.add("images", images);
            reply.add("images", images);
        }
        if (!post.has("comments")) post.add("comments", new JsonArray());
        post.getAsJsonArray("comments").add(comment);
        return withImage ? new BackendServer.Reply(200, reply) : new BackendServer.Reply(200, id);
    }

    private static JsonArray blockedBy(String userId) {
        JsonObject blocked = obj(data, "blocked");
        if (!blocked.has(userId)) blocked.add(userId, new JsonArray());
        return blocked.getAsJsonArray(userId);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        BackendServer.Reply reply;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String userId = auth == null ? null : BackendServer.userOfToken(auth.replaceFirst("^Bearer ", ""));
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            // An upload's bytes are kept one char each, so that the sizes of its files are right.
            String body = new String(exchange.getRequestBody().readAllBytes(),
                    path.equals("v1/misc/upload-file") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            reply = userId == null ? new BackendServer.Reply(401, BackendServer.message("Unauthorized"))
                    : route(exchange.getRequestMethod(), path, query, body, member(userId));
        } catch (RuntimeException e) {
            reply = new BackendServer.Reply(500, BackendServer.message(String.valueOf(e)));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized BackendServer.Reply route(String method, String path, Map<String, String> q, String body, JsonObject me) {
        Matcher m;
        String channelPath = "v1/web/entities/([^/]+)/channels/([^/]+)";
        if (path.equals("v1/web/entities")) return ok("results", data.getAsJsonArray("entities"));
        if ((m = match("v1/web/entities/([^/]+)", path)) != null) return found(byId("entities", "uuid", m.group(1)));
        if ((m = match("v1/web/entities/([^/]+)/channels", path)) != null) {
            JsonArray out = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("channels")) {
                if (c.getAsJsonObject().get("entityUuid").getAsString().equals(m.group(1))) out.add(c);
            }
            return ok("results", out);
        }
        if ((m = match(channelPath, path)) != null) return found(byId("channels", "id", m.group(2)));
        if ((m = match(channelPath + "/ars(/join|/end)?", path)) != null) {
            // A channel's audio room: started, joined while it is live, ended.
            JsonObject channel = byId("channels", "id", m.group(2));
            boolean live = channel.has("isAudioRoomActive") && channel.get("isAudioRoomActive").getAsBoolean();
            if ("/join".equals(m.group(3)) && !live) return found(null);
            if (m.group(3) == null && !live) channel.addProperty("audioRoom", UUID.randomUUID().toString());
            channel.addProperty("isAudioRoomActive", !"/end".equals(m.group(3)));
            JsonObject room = new JsonObject();
            room.add("sessionId", channel.get("audioRoom"));
            room.add("isActive", channel.get("isAudioRoomActive"));
            return new BackendServer.Reply(200, room);
        }
        if ((m = match(channelPath + "/messages", path)) != null) {
            return page(messages(m.group(2), null), q.get("offsetDate"), limit(q, 40));
        }
        if ((m = match(channelPath + "/messages/([^/]+)/replies", path)) != null) {
            return page(messages(m.group(2), m.group(3)), q.get("offsetDate"), limit(q, 40));
        }
        if ((m = match(channelPath + "/message/search", path)) != null) {
            JsonArray hits = new JsonArray();
            String text = q.getOrDefault("q", "").toLowerCase();
            for (JsonElement e : messages(m.group(2), null)) {
                JsonObject msg = e.getAsJsonObject();
                boolean from = !q.containsKey("fromUuid") || msg.getAsJsonObject("sender").get("id").getAsString().equals(q.get("fromUuid"));
                if (from && msg.get("text").getAsString().toLowerCase().contains(text)) hits.add(msg);
            }
            return page(hits, q.get("offsetDate"), limit(q, 20));
        }
        if ((m = match(channelPath + "/members", path)) != null) {
            JsonArray out = new JsonArray();
            for (JsonElement member : data.getAsJsonArray("members")) {
                JsonObject details = new JsonObject();
                details.add("member", member);
                out.add(details);
            }
            JsonObject reply = new JsonObject();
            reply.add("members", out);
            reply.addProperty("count", out.size());
            return new BackendServer.Reply(200, reply);
        }
        if ((m = match(channelPath + "/members/search", path)) != null) {
            JsonArray out = new JsonArray();
            for (JsonElement member : data.getAsJsonArray("members")) {
                if (member.getAsJsonObject().get("name").getAsString().toLowerCase().startsWith(q.getOrDefault("q", "").toLowerCase())) out.add(member);
            }
            return new BackendServer.Reply(200, out);
        }
        if ((m = match(channelPath + "/pins", path)) != null) {
            JsonArray pins = new JsonArray();
            for (JsonElement e : messages(m.group(2), null)) {
                JsonObject msg = e.getAsJsonObject();
                if (msg.has("pinned") && msg.get("pinned").getAsBoolean()) {
                    JsonObject pin = new JsonObject();
                    pin.add("id", msg.get("id"));
                    pin.add("message", msg);
                    pin.add("sender", msg.get("sender"));
                    pin.add("createdAt", msg.get("createdAt"));
                    pins.add(pin);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", pins.size());
            reply.add("results", pins);
            return new BackendServer.Reply(200, reply);
        }
        if ((m = match(channelPath + "/messages/([^/]+)/bookmarks", path)) != null) {
            JsonArray mine = obj(data, "bookmarks").has(me.get("id").getAsString())
                    ? obj(data, "bookmarks").getAsJsonArray(me.get("id").getAsString()) : new JsonArray();
            obj(data, "bookmarks").add(me.get("id").getAsString(), mine);
            JsonElement id = JsonParser.parseString("\"" + m.group(3) + "\"");
            mine.remove(id);
            if (method.equals("POST")) mine.add(id);
            return new BackendServer.Reply(200, "");
        }
        if ((m = match(channelPath + "/messages/([^/]+)/report", path)) != null
                || (m = match(channelPath + "/members/report", path)) != null) {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            report.addProperty("channelId", m.group(2));
            report.add("by", me.get("id"));
            listOf("reports").add(report);
            return ok("isSuccess", JsonParser.parseString("true"));
        }
        if ((m = match(channelPath + "/message/([^/]+)/unread", path)) != null) {
            return new BackendServer.Reply(200, JsonParser.parseString(body.isEmpty() ? "{}" : body));
        }
        if ((m = match("v1/web/entities/[^/]+/entities/[^/]+/channels/([^/]+)/message-suggestions", path)) != null) {
            JsonObject channel = byId("channels", "id", m.group(1));
            JsonObject reply = new JsonObject();
            reply.add("suggestions", channel != null && channel.has("suggestions") ? channel.get("suggestions") : new JsonArray());
            reply.addProperty("user_active", true);
            return new BackendServer.Reply(200, reply);
        }
        if ((m = match("v1/web/messages/([^/]+)", path)) != null) {
            JsonObject msg = byId("messages", "id", m.group(1));
            return msg == null ? found(null) : ok("message", msg);
        }
        if ((m = match("v1/web/channel/([^/]+)/files", path)) != null) {
            JsonArray files = new JsonArray();
            for (JsonElement e : messages(m.group(1), null)) {
                JsonObject msg = e.getAsJsonObject();
                if (msg.has("metadata") && msg.getAsJsonObject("metadata").has("assets")) files.addAll(msg.getAsJsonObject("metadata").getAsJsonArray("assets"));
            }
            return ok("files", files);
        }
        if (path.equals("v1/web/bookmarks")) {
            JsonArray out = new JsonArray();
            JsonObject all = obj(data, "bookmarks");
            if (all.has(me.get("id").getAsString())) {
                for (JsonElement id : all.getAsJsonArray(me.get("id").getAsString())) {
                    JsonObject msg = byId("messages", "id", id.getAsString());
                    JsonObject item = new JsonObject();
                    item.add("message", msg);
                    JsonObject channel = byId("channels", "id", msg.get("channelId").getAsString());
                    item.add("channel", channel);
                    item.add("entity", byId("entities", "uuid", channel.get("entityUuid").getAsString()));
                    out.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("bookmarks", out);
            reply.addProperty("count", out.size());
            return new BackendServer.Reply(200, reply);
        }
        if (path.equals("v1/web/mentions")) {
            JsonArray hits = new JsonArray();
            String tag = "<@" + me.get("id").getAsString() + ">";
            for (JsonElement e : data.getAsJsonArray("messages")) {
                if (e.getAsJsonObject().get("text").getAsString().contains(tag)) hits.add(e);
            }
            return page(hits, q.get("offsetDate"), limit(q, 20));
        }
        if (path.equals("v1/web/ugcreport/user/reasons") || path.equals("v1/web/ugcreport/message/reasons")) {
            JsonObject reply = new JsonObject();
            reply.add("reasons", obj(data, "reasons").get(path.contains("/user/") ? "user" : "message"));
            reply.addProperty("isSuccess", true);
            return new BackendServer.Reply(200, reply);
        }
        if (path.equals("v1/misc/upload-file")) {
            // Each multipart file comes back as an asset named after it, typed by its extension.
            JsonArray files = new JsonArray();
            Matcher part = Pattern.compile("filename=\"([^\"]*)\"[^\\r]*\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(body);
            while (part.find()) {
                String name = part.group(1);
                int end = body.indexOf("\r\n--", part.end());
                JsonObject asset = new JsonObject();
                String key = "uploads/" + UUID.randomUUID() + "/" + name;
                asset.addProperty("bucketKey", key);
                asset.addProperty("url", "https://backend.example/" + key);
                asset.addProperty("title", name);
                asset.addProperty("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "file");
                asset.addProperty("size", String.valueOf((end < 0 ? body.length() : end) - part.end()));
                files.add(asset);
            }
            return ok("files", files);
        }
        if (path.equals("v1/web/user/activity-status")) {
            return ok("hasUnread", JsonParser.parseString(String.valueOf(obj(data, "unread").has(me.get("id").getAsString()))));
        }
        if (path.equals("v1/auth/info")) {
            if (method.equals("PATCH")) me.add("fcmToken", JsonParser.parseString(body).getAsJsonObject().get("fcmToken"));
            return new BackendServer.Reply(200, me);
        }
        if (path.equals("v1/auth/fcm-tokens")) {
            me.remove("fcmToken");
            return new BackendServer.Reply(200, "");
        }
        return new BackendServer.Reply(404, BackendServer.message("Not found: " + path));
    }

    /** A message the user sends on the community socket, stored like the seeded ones. */
    static synchronized JsonObject send(String userId, JsonObject request) {
        JsonObject msg = new JsonObject();
        String id = "msg-" + UUID.randomUUID();
        String channelId = request.get("channelUuid").getAsString();
        msg.addProperty("id", id);
        msg.addProperty("uuid", id);
        msg.addProperty("channelId", channelId);
        if (request.has("rootMessageUuid")) {
            msg.add("parentId", request.get("rootMessageUuid"));
            msg.addProperty("isReply", true);
        }
        msg.addProperty("text", request.has("message") ? request.get("message").getAsString() : "");
        msg.addProperty("createdAt", java.time.Instant.now().toString());
        msg.add("sender", member(userId));
        named(msg);
        if (request.has("metadata")) {
            // Files sent with a message come back as its assets, each with the address of its upload.
            JsonObject metadata = request.getAsJsonObject("metadata").deepCopy();
            if (metadata.has("files")) {
                for (JsonElement file : metadata.getAsJsonArray("files")) {
                    JsonObject asset = file.getAsJsonObject();
                    asset.addProperty("url", "https://backend.example/" + asset.get("bucketKey").getAsString());
                }
                metadata.add("assets", metadata.remove("files"));
            }
            msg.add("metadata", metadata);
        }
        data.getAsJsonArray("messages").add(msg);
        JsonObject out = msg.deepCopy();
        out.add("channel", byId("channels", "id", channelId));
        return out;
    }

    /** A message carries its sender also as its member, and its id also as its message id, as the app reads them. */
    private static void named(JsonObject msg) {
        msg.add("member", msg.get("sender"));
        msg.add("messageId", msg.get("id"));
    }

    /** Removes a message the user sent; false when it is not theirs or not there. */
    static synchronized boolean delete(String userId, String messageId) {
        JsonObject msg = byId("messages", "id", messageId);
        if (msg == null || !msg.getAsJsonObject("sender").get("id").equals(member(userId).get("id"))) return false;
        return data.getAsJsonArray("messages").remove(msg);
    }

    /** Messages of a channel (top level, or the replies to parent), newest first. */
    private static JsonArray messages(String channelId, String parent) {
        JsonArray out = new JsonArray();
        JsonArray all = data.getAsJsonArray("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject msg = all.get(i).getAsJsonObject();
            String of = msg.has("parentId") ? msg.get("parentId").getAsString() : null;
            if (msg.get("channelId").getAsString().equals(channelId) && (parent == null ? of == null : parent.equals(of))) out.add(msg);
        }
        return out;
    }

    /** Up to limit messages older than offsetDate (all when it is absent), with the total. */
    private static BackendServer.Reply page(JsonArray newestFirst, String offsetDate, int limit) {
        JsonArray out = new JsonArray();
        for (JsonElement e : newestFirst) {
            String created = e.getAsJsonObject().get("createdAt").getAsString();
            if ((offsetDate == null || created.compareTo(offsetDate) < 0) && out.size() < limit) out.add(e);
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", out);
        reply.addProperty("count", newestFirst.size());
        return new BackendServer.Reply(200, reply);
    }

    /** The member of a signed-in user, made from the user on first use. */
    private static JsonObject member(String userId) {
        JsonObject member = byId("members", "userId", userId);
        if (member != null) return member;
        JsonObject user = BackendServer.find("users", "userId", userId);
        member = new JsonObject();
        member.addProperty("id", UUID.randomUUID().toString());
        member.addProperty("userId", userId);
        member.addProperty("firstName", user.get("fname").getAsString());
        member.addProperty("lastName", user.get("lname").getAsString());
        member.addProperty("name", user.get("fname").getAsString());
        data.getAsJsonArray("members").add(member);
        return member;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int limit(Map<String, String> q, int fallback) {
        return q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : fallback;
    }

    private static JsonObject byId(String list, String field, String value) {
        for (JsonElement e : listOf(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonArray listOf(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private static JsonObject obj(JsonObject parent, String name) {
        if (!parent.has(name)) parent.add(name, new JsonObject());
        return parent.getAsJsonObject(name);
    }

    private static BackendServer.Reply ok(String field, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(field, value);
        return new BackendServer.Reply(200, reply);
    }

    private static BackendServer.Reply found(JsonObject value) {
        return value == null ? new BackendServer.Reply(404, BackendServer.message("Not found")) : new BackendServer.Reply(200, value);
    }

    private static File seedDir() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/backend");
            if (new File(seed, "community.json").isFile()) return seed;
        }
        throw new IllegalStateException("stubs/backend/community.json not found above " + System.getProperty("user.dir"));
    }
}
