package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's paths of the home screens, part of the backend stand-in: the store's
 * search suggestions (the titles of the organisation's items of the asked type that contain the
 * query, courses only those in the store, each as the "_id" of a suggestion), and the signed-in learner's own lists: the videos
 * they own ("videos" whose "owners" name them), their notifications (newest first) and their
 * bookmarks (of one document, or all of them when the app names none).
 */
final class StartRoutes {

    private StartRoutes() {
    }

    /** Loads the class, whose routes register once. */
    static void install() {
    }

    static {
        BackendServer.publicPath("bs/organizations/([^/]+)/suggest", c -> {
            String query = c.param("query").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonElement e : BackendServer.list(c.param("type"))) {
                JsonObject item = e.getAsJsonObject();
                String title = item.has("title") ? item.get("title").getAsString() : "";
                boolean listed = !c.param("type").equals("courses") || item.has("inStore");
                if (item.get("orgId").getAsString().equals(c.path.group(1)) && listed && title.toLowerCase(Locale.ROOT).contains(query)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("_id", title);
                    out.add(suggestion);
                }
            }
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("users/library/videos", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : BackendServer.list("videos")) {
                JsonObject video = e.getAsJsonObject();
                if (video.getAsJsonArray("owners").contains(c.user.get("userId"))) out.add(video);
            }
            return data(out);
        });
        BackendServer.userPath("users/notifications", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : BackendServer.list("notifications")) {
                if (e.getAsJsonObject().get("userId").equals(c.user.get("userId"))) mine.add(e.getAsJsonObject());
            }
            mine.sort(Comparator.comparing((JsonObject n) -> n.get("createdAt").getAsLong()).reversed());
            JsonArray out = new JsonArray();
            mine.forEach(out::add);
            return data(out);
        });
        // The home screen's bookmark list names no document: the path then ends in "null".
        BackendServer.userPath("activities/bookmarks/([^/]+)", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : BackendServer.list("bookmarks")) {
                JsonObject bookmark = e.getAsJsonObject();
                boolean ofDocument = c.path.group(1).equals("null") || bookmark.get("documentId").getAsString().equals(c.path.group(1));
                if (bookmark.get("userId").equals(c.user.get("userId")) && ofDocument) out.add(bookmark);
            }
            return data(out);
        });
    }

    private static BackendServer.Reply data(JsonArray list) {
        JsonObject out = new JsonObject();
        out.add("data", list);
        return new BackendServer.Reply(200, out);
    }
}
