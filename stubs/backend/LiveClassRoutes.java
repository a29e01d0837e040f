package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the backend's live-class path, part of the backend stand-in: a live class item of a
 * course (the seed's "courses", each with its "items") as the course contents and the live class
 * screens read it. A class is live from its start time until its stream ends; while it is live, a
 * meeting class (type graphyliveV2) hands the signed-in learner a participant token of the
 * meeting server stand-in (MeetingRoutes), the meeting being the item. Also a live session's
 * (webinar's) landing-page meta, from the seed's "liveSessions".
 */
final class LiveClassRoutes {

    private LiveClassRoutes() {
    }

    /** Loads the class, whose routes register once. */
    static void install() {
    }

    static {
        BackendServer.userPath("v1/courses/([^/]+)/liveclasses/([^/]+)/get", c -> {
            JsonObject item = item(c, c.path.group(1), c.path.group(2));
            if (item == null) return new BackendServer.Reply(404, BackendServer.message("Live class not found"));
            JsonObject resource = new JsonObject();
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                if (e.getKey().startsWith("galridex:")) resource.add(e.getKey(), e.getValue());
            }
            long startTime = item.get("galridex:startTime").getAsLong();
            boolean live = System.currentTimeMillis() >= startTime && !item.get("galridex:streamEnded").getAsBoolean();
            resource.addProperty("galridex:isLive", live);
            JsonObject from = new JsonObject();
            from.add("createdBy", BackendServer.find("courses", "_id", c.path.group(1)).get("createdBy"));
            JsonObject out = new JsonObject();
            out.add("galridex:resource", resource);
            out.add("from", from);
            out.addProperty("secondsTillLive", Math.max(0, (startTime - System.currentTimeMillis()) / 1000));
            if (live && item.get("galridex:type").getAsString().equalsIgnoreCase("graphyliveV2")) {
                String name = (c.user.get("fname").getAsString() + " " + c.user.get("lname").getAsString()).trim();
                out.addProperty("mobileParticipantAuthToken", MeetingRoutes.participantToken(
                        item.get("_id").getAsString(), item.get("galridex:title").getAsString(), name, "webinar_viewer"));
            }
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("liveSessions/([^/]+)/meta", c -> {
            JsonObject session = BackendServer.find("liveSessions", "id", c.path.group(1));
            if (session == null) return new BackendServer.Reply(404, BackendServer.message("Live session not found"));
            JsonObject out = new JsonObject();
            out.add("data", session);
            return new BackendServer.Reply(200, out);
        });
    }

    /** The live class item of the organisation's course, or null. */
    private static JsonObject item(BackendServer.Call c, String courseId, String itemId) {
        JsonObject course = BackendServer.find("courses", "_id", courseId);
        if (course == null || !course.get("orgId").equals(c.org.get("_id"))) return null;
        for (JsonElement e : course.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("_id").getAsString().equals(itemId) && item.get("type").getAsString().equals("liveclass")) return item;
        }
        return null;
    }
}
