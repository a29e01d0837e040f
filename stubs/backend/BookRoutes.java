package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the backend's e-book paths, part of the backend stand-in: the organisation's books
 * (seed-books.json's "books", each with its contents, chapters or PDF, sample pages and "owners").
 * A book's store page; the signed-in user's library of owned books by tab ("Recent": read, latest
 * first; "Downloaded": held on the calling device; "All eBooks"), a book's contents (which marks it
 * read) and chapters, given to its owners only, and its sample pages to anyone; the download of an
 * owned book (the PDF, or a package of its contents and chapters) to a device, refused past the
 * organisation's downloadsPerBook devices, and the device's register and release of it.
 */
final class BookRoutes {

    private BookRoutes() {
    }

    /** The download path answers bytes, on its own context. */
    static void install(HttpServer server) {
        server.createContext("/readerapi/v3/offline/book/", BookRoutes::download);
    }

    static {
        BackendServer.publicPath("books/description/([^/]+)", c -> {
            JsonObject book = book(c.org, "webUrl", c.path.group(1));
            if (book == null) return new BackendServer.Reply(404, BackendServer.message("Book not found"));
            JsonObject out = new JsonObject();
            out.add("data", new JsonArray());
            out.getAsJsonArray("data").add(listed(book));
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("books/([^/]+)/chapters/([^/]+)", c -> {
            JsonObject book = book(c.org, "_id", c.path.group(1));
            JsonObject user = BackendServer.find("users", "userId", String.valueOf(BackendServer.userOfToken(c.param("authToken"))));
            if (book == null || !book.has("chapters") || !book.getAsJsonObject("chapters").has(c.path.group(2))) {
                return new BackendServer.Reply(404, BackendServer.message("Not found"));
            }
            if (!owns(user, book) && !book.getAsJsonArray("samplePages").toString().contains("\"" + c.path.group(2) + "\"")) {
                return new BackendServer.Reply(403, BackendServer.message("Buy the book to read this chapter"));
            }
            JsonObject out = new JsonObject();
            out.add("paragraphs", book.getAsJsonObject("chapters").get(c.path.group(2)));
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("users/library/books", c -> {
            List<JsonObject> owned = new ArrayList<>();
            for (JsonElement e : BackendServer.list("books")) {
                JsonObject book = e.getAsJsonObject();
                String title = book.getAsJsonObject("galridex:resource").get("galridex:title").getAsString();
                if (!book.get("orgId").equals(c.org.get("_id")) || !owns(c.user, book)
                        || !title.toLowerCase().contains(c.param("searchQuery").toLowerCase())) continue;
                if (c.param("tab").equals("Recent") && !readBy(book).has(userId(c.user))) continue;
                if (c.param("tab").equals("Downloaded") && !devices(book, c.user).contains(new JsonPrimitive(c.param("deviceId")))) continue;
                owned.add(book);
            }
            if (c.param("tab").equals("Recent")) owned.sort(Comparator.comparingLong((JsonObject b) -> -readBy(b).get(userId(c.user)).getAsLong()));
            int skip = c.param("skip").isEmpty() ? 0 : Integer.parseInt(c.param("skip"));
            int limit = c.param("limit").isEmpty() ? owned.size() : Integer.parseInt(c.param("limit"));
            JsonArray page = new JsonArray();
            for (int i = skip; i < Math.min(owned.size(), skip + limit); i++) page.add(listed(owned.get(i)));
            JsonObject out = new JsonObject();
            out.add("data", page);
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("books/([^/]+)/toc", c -> {
            JsonObject book = book(c.org, "_id", c.path.group(1));
            if (book == null || !owns(c.user, book)) return new BackendServer.Reply(403, BackendServer.message("Buy the book to read it"));
            readBy(book).addProperty(userId(c.user), System.nanoTime());
            JsonObject out = new JsonObject();
            out.add("toc", book.get("toc"));
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("offline/bookId/([^/]+)/(downloaded|remove)", c -> {
            JsonObject book = book(c.org, "_id", c.path.group(1));
            if (book == null || !owns(c.user, book) || c.param("deviceId").isEmpty()) {
                return new BackendServer.Reply(403, BackendServer.message("Not your book"));
            }
            JsonArray devices = devices(book, c.user);
            if (c.path.group(2).equals("remove")) devices.remove(new JsonPrimitive(c.param("deviceId")));
            else if (!devices.contains(new JsonPrimitive(c.param("deviceId")))) devices.add(c.param("deviceId"));
            JsonArray downloaded = new JsonArray();
            for (JsonElement e : BackendServer.list("books")) {
                for (JsonElement device : devices(e.getAsJsonObject(), c.user)) {
                    JsonObject d = new JsonObject();
                    d.add("bookId", e.getAsJsonObject().get("_id"));
                    d.add("deviceId", device);
                    downloaded.add(d);
                }
            }
            JsonObject out = new JsonObject();
            out.add("downloadedBooks", downloaded);
            return new BackendServer.Reply(200, out);
        });
    }

    /** v3/offline/book/{id}/download?deviceId&userId&authToken: the book's file for an owner's device. */
    private static void download(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String bookId = exchange.getRequestURI().getPath().replaceFirst(".*/book/([^/]+)/download$", "$1");
        JsonObject book = null;
        synchronized (BackendServer.class) {
            String userId = BackendServer.userOfToken(String.valueOf(params.get("authToken")));
            JsonObject user = userId != null && userId.equals(params.get("userId")) ? BackendServer.find("users", "userId", userId) : null;
            JsonObject candidate = BackendServer.find("books", "_id", bookId);
            if (user != null && candidate != null && owns(user, candidate)) {
                JsonArray devices = devices(candidate, user);
                int limit = BackendServer.find("orgs", "_id", candidate.get("orgId").getAsString()).getAsJsonObject("config").get("downloadsPerBook").getAsInt();
                if (devices.contains(new JsonPrimitive(String.valueOf(params.get("deviceId")))) || devices.size() < limit) book = candidate;
            }
        }
        byte[] body;
        if (book == null) {
            body = "Not allowed".getBytes(StandardCharsets.UTF_8);
        } else if (book.has("pdf")) {
            body = book.get("pdf").getAsString().getBytes(StandardCharsets.ISO_8859_1);
        } else {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("toc.json"));
                out.write(book.get("toc").toString().getBytes(StandardCharsets.UTF_8));
                for (Entry<String, JsonElement> chapter : book.getAsJsonObject("chapters").entrySet()) {
                    JsonObject part = new JsonObject();
                    part.add("paragraphs", chapter.getValue());
                    out.putNextEntry(new ZipEntry(chapter.getKey() + ".json"));
                    out.write(part.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            body = zip.toByteArray();
        }
        exchange.sendResponseHeaders(book == null ? 403 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static JsonObject book(JsonObject org, String field, String value) {
        JsonObject book = BackendServer.find("books", field, value);
        return book != null && book.get("orgId").equals(org.get("_id")) ? book : null;
    }

    private static String userId(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static boolean owns(JsonObject user, JsonObject book) {
        return user != null && book.getAsJsonArray("owners").contains(user.get("userId"));
    }

    /** The book as the store and the library show it: without its chapters, file and records. */
    private static JsonObject listed(JsonObject book) {
        JsonObject out = book.deepCopy();
        out.remove("chapters");
        out.remove("pdf");
        out.remove("owners");
        out.remove("readBy");
        out.remove("devices");
        return out;
    }

    /** When each user last opened the book's contents. */
    private static JsonObject readBy(JsonObject book) {
        if (!book.has("readBy")) book.add("readBy", new JsonObject());
        return book.getAsJsonObject("readBy");
    }

    /** The devices that hold the book for the user. */
    private static JsonArray devices(JsonObject book, JsonObject user) {
        if (!book.has("devices")) book.add("devices", new JsonObject());
        JsonObject all = book.getAsJsonObject("devices");
        if (!all.has(userId(user))) all.add(userId(user), new JsonArray());
        return all.getAsJsonArray(userId(user));
    }
}
