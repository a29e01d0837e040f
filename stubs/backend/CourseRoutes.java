package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for the backend's course paths, part of the backend stand-in: the signed-in learner's
 * courses (the seed's "enrolments"), a course's contents with the learner's completions, the
 * content of its video, PDF and article items, marking an item done, the learner's watch time of an
 * item, and the store's course and
 * package listings (of a store category, or free ones, when asked; a package with its courses), a
 * package's description and the courses it holds. Items name a file of stubs/backend/course-files,
 * which is served under /course-files/ as the media host of the uploaded content.
 */
final class CourseRoutes {

    private static File files;
    private static String filesUrl;

    private CourseRoutes() {
    }

    /** Serves the course files on the server; the routes register once. */
    static void install(HttpServer server) {
        files = new File(seedDir(), "course-files");
        filesUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/course-files/";
        server.createContext("/course-files/", CourseRoutes::serveFile);
    }

    static {
        // The learner's courses (and a search in their titles), a page of them.
        BackendServer.userPath("/?v1/users/circleData/get", c -> {
            JsonArray mine = new JsonArray();
            String search = c.param("searchQuery").toLowerCase(Locale.ROOT);
            for (JsonElement e : BackendServer.list("enrolments")) {
                JsonObject enrolment = e.getAsJsonObject();
                JsonObject course = course(c, enrolment.get("courseId").getAsString());
                if (enrolment.get("userId").equals(c.user.get("userId")) && course != null
                        && course.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    JsonObject listed = listing(course);
                    if (!listed.has("availableOnAndroid")) listed.addProperty("availableOnAndroid", true);
                    mine.add(listed);
                }
            }
            return new BackendServer.Reply(200, page(mine, c, "data"));
        });
        // A course's contents for an enrolled learner: its items, a section's under it, with the learner's completions.
        BackendServer.userPath("/?courses/([^/]+)/toc/get", c -> {
            JsonObject course = enrolledCourse(c);
            if (course == null) return new BackendServer.Reply(403, BackendServer.message("You are not enrolled in this course"));
            JsonObject out = new JsonObject();
            out.add("items", toc(c, course.getAsJsonArray("items"), ""));
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("/?courses/([^/]+)/videos/([^/]+)/get", c -> {
            JsonObject item = item(c, "video");
            if (item == null) return new BackendServer.Reply(404, BackendServer.message("Video not found"));
            JsonObject resource = new JsonObject();
            resource.add("galridex:title", item.get("galridex:title"));
            resource.addProperty("galridex:type", "upload");
            JsonObject out = new JsonObject();
            out.add("galridex:resource", resource);
            out.addProperty("watchedVideoDuration", 0);
            return new BackendServer.Reply(200, out);
        });
        // An uploaded video streams as HLS: a playlist of its one segment, the item's file of so many seconds.
        BackendServer.userPath("/?v1/courses/([^/]+)/videos/([^/]+)/index.m3u8", c -> {
            JsonObject item = item(c, "video");
            if (item == null) return new BackendServer.Reply(404, BackendServer.message("Video not found"));
            String seconds = item.get("seconds").getAsString();
            return new BackendServer.Reply(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                    + "#EXTINF:" + seconds + ",\n" + filesUrl + item.get("file").getAsString() + "\n#EXT-X-ENDLIST\n");
        });
        BackendServer.userPath("/?v1/courses/([^/]+)/pdfs/([^/]+)/get", c -> {
            JsonObject item = item(c, "pdf");
            if (item == null) return new BackendServer.Reply(404, BackendServer.message("PDF not found"));
            JsonObject out = new JsonObject();
            out.addProperty("url", filesUrl + item.get("file").getAsString());
            out.addProperty("allowDownload", false);
            out.addProperty("allowWatermark", false);
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("/?v1/courses/([^/]+)/articles/([^/]+)/get", c -> {
            JsonObject item = item(c, "article");
            if (item == null) return new BackendServer.Reply(404, BackendServer.message("Article not found"));
            JsonObject out = new JsonObject();
            out.add("galridex:title", item.get("galridex:title"));
            out.addProperty("galridex:content", new String(Files.readAllBytes(new File(files, item.get("file").getAsString()).toPath()), StandardCharsets.UTF_8));
            return new BackendServer.Reply(200, out);
        });
        // The learner has done an item: it is kept, and the contents show it completed.
        BackendServer.userPath("/?courses/([^/]+)/items/([^/]+)/completed", c -> {
            if (item(c, null) == null) return new BackendServer.Reply(404, BackendServer.message("Item not found"));
            if (!completed(c, c.path.group(2))) {
                JsonObject done = new JsonObject();
                done.add("userId", c.user.get("userId"));
                done.addProperty("courseId", c.path.group(1));
                done.addProperty("itemId", c.path.group(2));
                BackendServer.list("completions").add(done);
            }
            JsonObject out = BackendServer.message("Item marked as completed");
            out.addProperty("response", true);
            return new BackendServer.Reply(200, out);
        });
        // A learner's watch report for an item (time: seconds watched since the last report; position: seconds into
        // the video, absent from a live class's report): the seconds add up per learner and item, the last position is
        // kept. The answer is the learner's minutes on the item; the seeded courses set no watch limit and no expiry.
        BackendServer.userPath("/?courses/([^/]+)/time/update", c -> {
            JsonObject course = enrolledCourse(c);
            if (course == null || find(course.getAsJsonArray("items"), c.param("itemId"), null) == null) return new BackendServer.Reply(404, BackendServer.message("Item not found"));
            JsonObject watch = null;
            for (JsonElement e : BackendServer.list("watchTimes")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").equals(c.user.get("userId")) && o.get("courseId").getAsString().equals(c.path.group(1))
                        && o.get("itemId").getAsString().equals(c.param("itemId"))) watch = o;
            }
            if (watch == null) {
                watch = new JsonObject();
                watch.add("userId", c.user.get("userId"));
                watch.addProperty("courseId", c.path.group(1));
                watch.addProperty("itemId", c.param("itemId"));
                watch.addProperty("watchedSeconds", 0);
                BackendServer.list("watchTimes").add(watch);
            }
            watch.addProperty("watchedSeconds", watch.get("watchedSeconds").getAsLong() + Long.parseLong(c.param("time")));
            if (!c.param("position").isEmpty()) watch.addProperty("position", Long.parseLong(c.param("position")));
            JsonObject out = new JsonObject();
            out.addProperty("watchedDuration", watch.get("watchedSeconds").getAsLong() / 60.0);
            out.addProperty("maxWatchDuration", 0);
            out.addProperty("warningThreshold", 0);
            return new BackendServer.Reply(200, out);
        });
        // The store's listing of one type (courses or packages), searched in titles, a page at a time.
        BackendServer.publicPath("/?bs/organizations/([^/]+)/subFilters/v3", c -> {
            JsonArray listed = new JsonArray();
            String search = c.param("searchQuery").toLowerCase(Locale.ROOT);
            boolean packages = c.param("type").equals("packages");
            for (JsonElement e : BackendServer.list(packages ? "packages" : "courses")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("orgId").getAsString().equals(c.path.group(1)) && (packages || o.has("inStore"))
                        && o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search)
                        && (c.param("query").isEmpty() || StoreRoutes.inCategory(c.param("query"), o))
                        && (!c.param("sortBy").equals("freeOnSignup") || StoreRoutes.isFree(o))) {
                    JsonObject item = listing(o);
                    if (packages) item.addProperty("coursesCountPackage", o.getAsJsonArray("galridex:courses").size());
                    if (packages) item.add("coursesPackage", StoreRoutes.courses(o.getAsJsonArray("galridex:courses")));
                    listed.add(item);
                }
            }
            return new BackendServer.Reply(200, page(listed, c, "sub-home"));
        });
        // The courses a package holds, each under its resource's title.
        BackendServer.publicPath("/?packages/([^/]+)/courses", c -> {
            JsonObject found = BackendServer.find("packages", "_id", c.path.group(1));
            if (found == null || !found.get("orgId").equals(c.org.get("_id"))) return new BackendServer.Reply(404, BackendServer.message("Package not found"));
            JsonArray data = new JsonArray();
            for (JsonElement id : found.getAsJsonArray("galridex:courses")) {
                JsonObject resource = new JsonObject();
                resource.add("galridex:title", course(c, id.getAsString()).get("title"));
                JsonObject entry = new JsonObject();
                entry.add("galridex:resource", resource);
                data.add(entry);
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("/?packages/description/([^/]+)", c -> {
            JsonObject found = null;
            for (JsonElement e : BackendServer.list("packages")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("webUrlId").getAsString().equals(c.path.group(1)) && o.get("orgId").equals(c.org.get("_id"))) found = o;
            }
            if (found == null) return new BackendServer.Reply(404, BackendServer.message("Package not found"));
            JsonArray data = new JsonArray();
            data.add(listing(found));
            JsonObject out = new JsonObject();
            out.add("data", data);
            return new BackendServer.Reply(200, out);
        });
    }

    /** The organisation's course with this id, or null. */
    private static JsonObject course(BackendServer.Call c, String courseId) {
        JsonObject course = BackendServer.find("courses", "_id", courseId);
        return course != null && course.get("orgId").equals(c.org.get("_id")) ? course : null;
    }

    /** The course of the call's path when the learner is enrolled in it, else null. */
    private static JsonObject enrolledCourse(BackendServer.Call c) {
        String courseId = c.path.group(1);
        for (JsonElement e : BackendServer.list("enrolments")) {
            JsonObject enrolment = e.getAsJsonObject();
            if (enrolment.get("userId").equals(c.user.get("userId")) && enrolment.get("courseId").getAsString().equals(courseId)) {
                return course(c, courseId);
            }
        }
        return null;
    }

    /** The item of the call's path (course, item) of this type (any when null) in an enrolled course, or null. */
    private static JsonObject item(BackendServer.Call c, String type) {
        JsonObject course = enrolledCourse(c);
        return course == null ? null : find(course.getAsJsonArray("items"), c.path.group(2), type);
    }

    private static JsonObject find(JsonArray items, String itemId, String type) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("_id").getAsString().equals(itemId) && (type == null || item.get("type").getAsString().equals(type))) return item;
            JsonObject inner = item.has("items") ? find(item.getAsJsonArray("items"), itemId, type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static boolean completed(BackendServer.Call c, String itemId) {
        for (JsonElement e : BackendServer.list("completions")) {
            JsonObject done = e.getAsJsonObject();
            if (done.get("userId").equals(c.user.get("userId")) && done.get("courseId").getAsString().equals(c.path.group(1))
                    && done.get("itemId").getAsString().equals(itemId)) return true;
        }
        return false;
    }

    /** The contents' entries of these items: id, title, type, the section's title and the learner's completion. */
    private static JsonArray toc(BackendServer.Call c, JsonArray items, String section) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id", item.get("_id"));
            entry.add("title", item.get("galridex:title"));
            entry.add("type", item.get("type"));
            entry.addProperty("parentName", section);
            entry.addProperty("completed", completed(c, item.get("_id").getAsString()));
            if (item.has("items")) entry.add("items", toc(c, item.getAsJsonArray("items"), item.get("galridex:title").getAsString()));
            out.add(entry);
        }
        return out;
    }

    /** A course or package as lists show it: without its contents. */
    private static JsonObject listing(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.remove("items");
        return out;
    }

    /** {key: {data: the page of the list that skip and limit ask for, total}}. */
    private static JsonObject page(JsonArray all, BackendServer.Call c, String key) {
        int skip = c.param("skip").isEmpty() ? 0 : Integer.parseInt(c.param("skip"));
        int limit = c.param("limit").isEmpty() ? all.size() : Integer.parseInt(c.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < Math.min(all.size(), skip + limit); i++) data.add(all.get(i));
        JsonObject inner = new JsonObject();
        inner.add("data", data);
        inner.addProperty("total", all.size());
        JsonObject out = new JsonObject();
        out.add(key, inner);
        return out;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/course-files/".length()));
        boolean found = file.isFile() && file.getParentFile().equals(files);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".pdf") ? "application/pdf" : "text/html");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static File seedDir() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/backend/seed-courses.json");
            if (seed.isFile()) return seed.getParentFile();
        }
        throw new IllegalStateException("stubs/backend/seed-courses.json not found above " + System.getProperty("user.dir"));
    }
}
