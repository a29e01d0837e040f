package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the backend's store paths, part of the backend stand-in: the store home (its course
 * count and categories, the seed's "storeCategories", each naming its courses and its parent), the
 * category levels, the course search's suggestions, a store course's description with its modules,
 * its reviews (the seed's "reviews": listed a page at a time with the caller's own first, added by
 * an enrolled learner, deleted only by their author), the organisation's membership (the seed's
 * "memberships") and the blog (the seed's "blogs": listed, filtered by category, one post's details).
 */
final class StoreRoutes {

    private StoreRoutes() {
    }

    /** Loads the class, whose routes register once. */
    static void install() {
    }

    static {
        BackendServer.publicPath("bs/organizations/([^/]+)/homeFeed", c -> {
            int count = 0;
            for (JsonElement e : BackendServer.list("courses")) {
                if (inStore(e.getAsJsonObject(), c.path.group(1))) count++;
            }
            JsonArray categories = new JsonArray();
            for (JsonObject category : categories(c.path.group(1), "")) {
                JsonObject out = new JsonObject();
                out.add("label", category.get("title"));
                out.addProperty("count", category.getAsJsonArray("courseIds").size());
                JsonObject first = new JsonObject();
                first.add("id", category.getAsJsonArray("courseIds").get(0));
                JsonArray courses = new JsonArray();
                courses.add(first);
                out.add("courses", courses);
                categories.add(out);
            }
            JsonObject out = new JsonObject();
            out.addProperty("courseCount", count);
            out.add("categories", categories);
            out.add("storeFilters", new JsonArray());
            return new BackendServer.Reply(200, out);
        });
        // The categories under a parent (its queryData, the parent's title), or the top ones.
        BackendServer.publicPath("bs/organizations/([^/]+)/categories/level/v2", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject category : categories(c.path.group(1), c.param("parent"))) {
                JsonObject entity = new JsonObject();
                entity.add("title", category.get("title"));
                entity.add("queryData", category.get("title"));
                entity.addProperty("count", category.getAsJsonArray("courseIds").size());
                entity.addProperty("level", category.has("parent") ? 2 : 1);
                entity.add("courseId", category.getAsJsonArray("courseIds").get(0));
                entity.addProperty("courseCoverVersion", 1);
                out.add(entity);
            }
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("search/suggestions", c -> {
            String query = c.param("q").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonElement e : BackendServer.list("courses")) {
                JsonObject course = e.getAsJsonObject();
                if (inStore(course, c.org.get("_id").getAsString()) && course.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    out.add(course.get("title"));
                }
            }
            return new BackendServer.Reply(200, out);
        });
        // A store course's page: the course, its modules (without the learner's progress) and whether the caller is enrolled.
        BackendServer.publicPath("/?courses/description/([^/]+)", c -> {
            JsonObject course = BackendServer.find("courses", "webUrlId", c.path.group(1));
            if (course == null || !inStore(course, c.org.get("_id").getAsString())) {
                return new BackendServer.Reply(404, BackendServer.message("Course not found"));
            }
            JsonObject out = course.deepCopy();
            out.add("items", modules(course.getAsJsonArray("items")));
            out.addProperty("enrolled", enrolled(userId(c), course.get("_id").getAsString()));
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("/?courses/([^/]+)/description/reviews/get", c -> {
            String userId = userId(c);
            JsonArray others = new JsonArray();
            JsonObject mine = null;
            for (JsonElement e : BackendServer.list("reviews")) {
                JsonObject review = e.getAsJsonObject();
                if (!review.get("courseId").getAsString().equals(c.path.group(1))) continue;
                if (review.get("userId").getAsString().equals(userId)) mine = review;
                else others.add(review);
            }
            int skip = c.param("skip").isEmpty() ? 0 : Integer.parseInt(c.param("skip"));
            int limit = c.param("limit").isEmpty() ? others.size() : Integer.parseInt(c.param("limit"));
            JsonArray page = new JsonArray();
            for (int i = skip; i < Math.min(others.size(), skip + limit); i++) page.add(others.get(i));
            JsonObject out = new JsonObject();
            out.add("data", page);
            if (mine != null) out.add("userReview", mine);
            return new BackendServer.Reply(200, out);
        });
        // A learner rates the course they are enrolled in, once: a new review replaces their old one.
        BackendServer.userPath("/?courses/([^/]+)/review/add", c -> {
            String courseId = c.path.group(1);
            String userId = c.user.get("userId").getAsString();
            if (!enrolled(userId, courseId)) return new BackendServer.Reply(403, BackendServer.message("Only enrolled learners can review this course"));
            int rating = c.param("rating").isEmpty() ? 0 : Integer.parseInt(c.param("rating"));
            if (rating < 1 || rating > 5 || c.param("text").trim().isEmpty()) {
                return new BackendServer.Reply(400, BackendServer.message("A review needs a rating from 1 to 5 and a text"));
            }
            JsonObject old = review(courseId, userId);
            if (old != null) BackendServer.list("reviews").remove(old);
            JsonObject review = new JsonObject();
            review.addProperty("_id", "review-" + UUID.randomUUID());
            review.addProperty("courseId", courseId);
            review.addProperty("userId", userId);
            review.addProperty("ownerName", (c.user.get("fname").getAsString() + " " + c.user.get("lname").getAsString()).trim());
            review.addProperty("rating", rating);
            review.addProperty("text", c.param("text").trim());
            review.addProperty("createdDate", Instant.now().toString().replaceFirst("(\\.\\d{3})?\\d*Z$", ".000Z"));
            review.addProperty("verifiedPurchase", true);
            BackendServer.list("reviews").add(review);
            return new BackendServer.Reply(200, review);
        });
        BackendServer.userPath("/?courses/([^/]+)/review/([^/]+)/delete", c -> {
            JsonObject review = BackendServer.find("reviews", "_id", c.path.group(2));
            if (review == null || !review.get("courseId").getAsString().equals(c.path.group(1))) {
                return new BackendServer.Reply(404, BackendServer.message("Review not found"));
            }
            if (!review.get("userId").equals(c.user.get("userId"))) return new BackendServer.Reply(403, BackendServer.message("Not your review"));
            BackendServer.list("reviews").remove(review);
            return new BackendServer.Reply(200, BackendServer.message("Review deleted"));
        });
        // The organisation's membership and its plans.
        BackendServer.publicPath("memberships/get", c -> {
            JsonObject membership = BackendServer.find("memberships", "orgId", c.org.get("_id").getAsString());
            return membership == null ? new BackendServer.Reply(404, BackendServer.message("No membership"))
                    : new BackendServer.Reply(200, membership);
        });
        // The organisation's blog, newest first, of one category when asked; with every category's post count.
        BackendServer.publicPath("blogslist/get", c -> {
            String org = c.org.get("_id").getAsString();
            JsonArray posts = new JsonArray();
            JsonArray categories = new JsonArray();
            for (JsonElement e : BackendServer.list("blogs")) {
                JsonObject post = e.getAsJsonObject();
                if (!post.get("orgId").getAsString().equals(org)) continue;
                if (c.param("category").isEmpty() || post.get("category").getAsString().equals(c.param("category"))) posts.add(post);
                JsonObject counted = null;
                for (JsonElement k : categories) {
                    if (k.getAsJsonObject().getAsJsonObject("_id").get("filter").equals(post.get("category"))) counted = k.getAsJsonObject();
                }
                if (counted == null) {
                    counted = new JsonObject();
                    JsonObject id = new JsonObject();
                    id.add("filter", post.get("category"));
                    counted.add("_id", id);
                    counted.addProperty("count", 0);
                    categories.add(counted);
                }
                counted.addProperty("count", counted.get("count").getAsInt() + 1);
            }
            JsonObject blogs = new JsonObject();
            blogs.add("data", posts);
            JsonObject out = new JsonObject();
            out.add("blogs", blogs);
            out.add("categories", categories);
            return new BackendServer.Reply(200, out);
        });
        // One post, by its link.
        BackendServer.publicPath("blogs/description/get", c -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : BackendServer.list("blogs")) {
                JsonObject post = e.getAsJsonObject();
                if (post.getAsJsonObject("galridex:resource").get("galridex:url").getAsString().equals(c.param("url"))) data.add(post);
            }
            if (data.size() == 0) return new BackendServer.Reply(404, BackendServer.message("Post not found"));
            JsonObject blogs = new JsonObject();
            blogs.add("data", data);
            JsonObject out = new JsonObject();
            out.add("blogs", blogs);
            return new BackendServer.Reply(200, out);
        });
    }

    /** The organisation's categories under the parent titled parent ("" for the top ones). */
    private static java.util.List<JsonObject> categories(String org, String parent) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : BackendServer.list("storeCategories")) {
            JsonObject category = e.getAsJsonObject();
            String of = category.has("parent") ? category.get("parent").getAsString() : "";
            if (category.get("orgId").getAsString().equals(org) && of.equals(parent)) out.add(category);
        }
        return out;
    }

    private static boolean inStore(JsonObject course, String org) {
        return course.get("orgId").getAsString().equals(org) && course.has("inStore");
    }

    /** Whether the store course belongs to the category titled category (subFilters/v3's query). */
    static boolean inCategory(String category, JsonObject course) {
        JsonObject found = BackendServer.find("storeCategories", "title", category);
        return found != null && found.getAsJsonArray("courseIds").contains(course.get("_id"));
    }

    /** Whether the item is free (subFilters/v3's sortBy freeOnSignup). */
    static boolean isFree(JsonObject item) {
        return !item.has("price") || Double.parseDouble(item.get("price").getAsString()) == 0;
    }

    /** A package's courses as the store lists them (subFilters/v3's packages). */
    static JsonArray courses(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject course = BackendServer.find("courses", "_id", id.getAsString());
            if (course == null) continue;
            JsonObject listed = course.deepCopy();
            listed.remove("items");
            listed.add("bookId", course.get("_id"));
            out.add(listed);
        }
        return out;
    }

    /** The course's modules as its contents name them: id, title, type, and the sections' items. */
    private static JsonArray modules(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject module = new JsonObject();
            module.add("id", item.get("_id"));
            module.add("title", item.get("galridex:title"));
            module.add("type", item.get("type"));
            if (item.has("items")) module.add("items", modules(item.getAsJsonArray("items")));
            out.add(module);
        }
        return out;
    }

    /** The signed-in caller of a public path, or "". */
    private static String userId(BackendServer.Call c) {
        String userId = BackendServer.userOfToken(c.param("authToken"));
        return userId != null && userId.equals(c.param("userId")) ? userId : "";
    }

    private static boolean enrolled(String userId, String courseId) {
        for (JsonElement e : BackendServer.list("enrolments")) {
            JsonObject enrolment = e.getAsJsonObject();
            if (enrolment.get("userId").getAsString().equals(userId) && enrolment.get("courseId").getAsString().equals(courseId)) return true;
        }
        return false;
    }

    private static JsonObject review(String courseId, String userId) {
        for (JsonElement e : BackendServer.list("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("courseId").getAsString().equals(courseId) && review.get("userId").getAsString().equals(userId)) return review;
        }
        return null;
    }
}
