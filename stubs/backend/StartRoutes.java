package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the backend's paths of the home screens, part of the backend stand-in: the store's
 * search suggestions (the titles of the organisation's items of the asked type that contain the
 * query, each as the "_id" of a suggestion).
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
                if (item.get("orgId").getAsString().equals(c.path.group(1)) && title.toLowerCase(Locale.ROOT).contains(query)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("_id", title);
                    out.add(suggestion);
                }
            }
            return new BackendServer.Reply(200, out);
        });
    }
}
