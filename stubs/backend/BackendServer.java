package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend, which can't be had: a small HTTP server on 127.0.0.1
 * holding its state in memory, seeded from stubs/backend/seed.json (found from the working
 * directory or one of its parents) and the parts' seed-*.json beside it. It answers the paths the app calls by doing the work: the
 * organisation lookup and config, sign-in (which checks the stored user and hands out a token),
 * and the calls that need that token (the user's profile, ...). A call that needs the token and
 * comes without a valid one gets 401 "Auth token do not match", as the app expects.
 * <p>
 * The organisation of a call is the one whose domain the Host header names (ApiClient sends the
 * session's domain), else the first one. The app reaches the server through the system property
 * "reader.backend" (see AppConfig), set to the URL start() makes available.
 * Run on its own: java backend.BackendServer [port].
 */
public final class BackendServer {

    /** One handler: answers a call, or returns null to let the next route try. */
    public interface Route {
        Reply handle(Call call) throws IOException;
    }

    /** What a handler answers: a status and a JSON (or plain text) body. */
    public static final class Reply {
        final int status;
        final String body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof String ? (String) body : GSON.toJson(body);
        }
    }

    /** One request: its method, path groups, merged query/form parameters, its body's form fields alone, organisation and user. */
    public static final class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, String> params;
        public final Map<String, String> form;
        public final JsonObject org;
        /** The signed-in user when the call carries a valid token, else null. */
        public final JsonObject user;

        Call(String method, Matcher path, Map<String, String> params, Map<String, String> form, JsonObject org, JsonObject user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.form = form;
            this.org = org;
            this.user = user;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** A form field of the request's body, never its URL; "" when absent. */
        public String form(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }
    }

    static final Gson GSON = new Gson();
    private static final Reply REFUSED = new Reply(401, "Auth token do not match");

    private static HttpServer server;
    private static JsonObject data;
    /** Issued tokens: authToken to userId. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<Pattern, Route> publicRoutes = new LinkedHashMap<>();
    private static final Map<Pattern, Route> userRoutes = new LinkedHashMap<>();

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with fresh seeded state; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        File seed = seedFile();
        data = read(seed);
        // each part's own seed (seed-<part>.json beside seed.json): its lists are appended to the seed's
        File[] parts = seed.getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        java.util.Arrays.sort(parts);
        for (File part : parts) {
            for (Map.Entry<String, JsonElement> e : read(part).entrySet()) {
                if (e.getValue().isJsonArray()) list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                else data.add(e.getKey(), e.getValue());
            }
        }
        tokens.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::serve);
        CommunityRoutes.install(server);
        OnboardingRoutes.install();
        MeetingRoutes.install(server);
        LiveClassRoutes.install();
        BookRoutes.install(server);
        AssessmentRoutes.install();
        CheckoutRoutes.install();
        CourseRoutes.install(server);
        StartRoutes.install();
        StoreRoutes.install();
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer running;
        // The lock is let go before the server waits for its handlers, which take it to answer.
        synchronized (BackendServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** A path answered to anyone (regex over the path after /readerapi/ or from the root for t/...). */
    public static void publicPath(String regex, Route route) {
        publicRoutes.put(Pattern.compile(regex), route);
    }

    /** A path answered only with a valid token; others get 401 "Auth token do not match". */
    public static void userPath(String regex, Route route) {
        userRoutes.put(Pattern.compile(regex), route);
    }

    /** The in-memory state: the seed's "orgs", "users" and any other lists the parts keep. */
    public static JsonObject data() {
        return data;
    }

    /** Hands out a new token for the user, as sign-in does. */
    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was issued to, or null. */
    public static String userOfToken(String token) {
        return tokens.get(token);
    }

    public static JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first element of list whose field equals value, or null. */
    public static synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + port + "/");
    }

    static {
        // The organisation of a name given on the switch-organisation screen.
        publicPath("t/api/public/v3/org/([^/]+)", c -> {
            JsonObject org = null;
            for (JsonElement e : list("orgs")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("name").getAsString().equalsIgnoreCase(c.path.group(1))) org = o;
            }
            if (org == null) return new Reply(404, message("Website not found"));
            JsonObject out = new JsonObject();
            out.add("domainName", org.get("domainName"));
            out.addProperty("useDefaultFirebase", true);
            return new Reply(200, out);
        });
        // The organisation's config: feature flags, settings sections, its domains and the server's clock.
        publicPath("config", c -> {
            JsonObject config = c.org.getAsJsonObject("config").deepCopy();
            config.addProperty("tenantId", c.org.get("_id").getAsString());
            config.add("domainName", c.org.get("domainName"));
            config.addProperty("serverTime", System.currentTimeMillis());
            return new Reply(200, config);
        });
        // Sign-in with email ("{orgCode}-{email}" or the bare email) and password.
        publicPath("login", c -> {
            String prefix = c.org.getAsJsonObject("config").get("orgCode").getAsString() + "-";
            String email = c.param("email").startsWith(prefix) ? c.param("email").substring(prefix.length()) : c.param("email");
            JsonObject user = null;
            for (JsonElement e : list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("email").getAsString().equalsIgnoreCase(email) && u.get("orgId").equals(c.org.get("_id"))) user = u;
            }
            if (user == null || !user.get("password").getAsString().equals(c.param("password"))) {
                JsonObject refused = message("Invalid email or password");
                refused.addProperty("errorCode", 1);
                return new Reply(403, refused);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.get("userId").getAsString());
            JsonObject out = new JsonObject();
            out.add("_id", c.org.get("_id"));
            out.add("userId", user.get("userId"));
            out.addProperty("authToken", token);
            out.addProperty("userEmail", prefix + user.get("email").getAsString());
            out.add("phone", user.get("phone"));
            out.addProperty("microserviceAuthToken", token);
            out.addProperty("communityToken", token);
            return new Reply(200, out);
        });
        // The signed-in user's profile, without the password; each user gets a referral code the first time.
        userPath("user/getById", c -> {
            if (!c.user.has("referCode")) c.user.addProperty("referCode", (c.user.get("fname").getAsString() + (1000 + (c.user.get("userId").hashCode() & 0x7fff) % 9000)).toUpperCase());
            JsonObject out = c.user.deepCopy();
            out.remove("password");
            out.addProperty("loginToken", c.param("authToken"));
            return new Reply(200, out);
        });
        // A learner asks to become an affiliate.
        userPath("users/becomeAffiliate", c -> {
            c.user.addProperty("isAffiliate", true);
            return new Reply(200, message("ok"));
        });
        // A course report kept offline is stored on the user.
        userPath("courses/([^/]+)/report/update", c -> {
            if (!c.user.has("courseReports")) c.user.add("courseReports", new JsonObject());
            c.user.getAsJsonObject("courseReports").add(c.path.group(1), JsonParser.parseString(c.param("report")));
            return new Reply(200, message("ok"));
        });
    }

    public static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/(readerapi/)?", "");
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            Map<String, String> formFields = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), formFields);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                // Each part is a parameter; a file's bytes are kept one char each, its name as "<part>Name".
                String form = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : form.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(part);
                    if (!m.find() || !part.endsWith("\r\n")) continue;
                    String value = part.substring(m.end(), part.length() - 2);
                    formFields.put(m.group(1), m.group(2) != null ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    if (m.group(2) != null) formFields.put(m.group(1) + "Name", m.group(2));
                }
            }
            params.putAll(formFields);
            reply = route(exchange.getRequestMethod(), path, params, formFields, organisation(exchange.getRequestHeaders().getFirst("Host")));
        } catch (RuntimeException e) {
            reply = new Reply(500, message(String.valueOf(e)));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body.startsWith("{") || reply.body.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized Reply route(String method, String path, Map<String, String> params, Map<String, String> form, JsonObject org) throws IOException {
        for (Map.Entry<Pattern, Route> r : publicRoutes.entrySet()) {
            Matcher m = r.getKey().matcher(path);
            if (m.matches()) {
                Reply reply = r.getValue().handle(new Call(method, m, params, form, org, null));
                if (reply != null) return reply;
            }
        }
        for (Map.Entry<Pattern, Route> r : userRoutes.entrySet()) {
            Matcher m = r.getKey().matcher(path);
            if (m.matches()) {
                String userId = tokens.get(params.getOrDefault("authToken", ""));
                JsonObject user = userId == null ? null : find("users", "userId", userId);
                if (user == null || !userId.equals(params.get("userId"))) return REFUSED;
                Reply reply = r.getValue().handle(new Call(method, m, params, form, org, user));
                if (reply != null) return reply;
            }
        }
        return new Reply(404, message("Not found: " + path));
    }

    private static JsonObject organisation(String host) {
        JsonArray orgs = list("orgs");
        for (JsonElement e : orgs) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("domainName")) {
                if (d.getAsString().equalsIgnoreCase(host)) return e.getAsJsonObject();
            }
        }
        return orgs.get(0).getAsJsonObject();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static File seedFile() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/backend/seed.json");
            if (seed.isFile()) return seed;
        }
        throw new IllegalStateException("stubs/backend/seed.json not found above " + System.getProperty("user.dir"));
    }
}
