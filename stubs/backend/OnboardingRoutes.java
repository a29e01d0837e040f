package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's sign-in and sign-up paths, part of the backend stand-in: one-time
 * codes sent to a phone or an email (the answer carries the code, as no SMS or mail leaves this
 * machine), OTP login, Google login, email verification, the account check, password reset, sign-up (which
 * signs the new user in), the signed-in user's profile update (which verifies a phone by its code)
 * and device registration.
 */
final class OnboardingRoutes {

    /** Codes handed out and not used yet, by the phone's digits or the lower-case email. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private OnboardingRoutes() {
    }

    /** Forgets the codes of an earlier run (called when the server starts). */
    static void install() {
        codes.clear();
    }

    static {
        // A code for the phone, or for the email when the type is "email" or no phone is given.
        BackendServer.publicPath("v2/signup/mobile/sendotp", c -> {
            String to = c.param("type").equals("email") || c.param("phone").isEmpty() ? withoutPrefix(c, c.param("email")) : c.param("phone");
            if (to.isEmpty()) return new BackendServer.Reply(400, BackendServer.message("A phone or an email is needed"));
            StringBuilder code = new StringBuilder();
            for (int i = to.contains("@") ? 5 : 4; i > 0; i--) code.append(random.nextInt(10));
            codes.put(key(to), code.toString());
            JsonObject out = BackendServer.message("OTP sent");
            out.addProperty("response", true);
            out.addProperty("otp", code.toString());
            return new BackendServer.Reply(200, out);
        });
        // Login with the code sent to the phone.
        BackendServer.publicPath("login/otp", c -> {
            if (!takeCode(c.param("phone"), c.param("otp"))) return new BackendServer.Reply(403, BackendServer.message("Invalid OTP"));
            JsonObject user = userWith(c, c.param("phone"));
            if (user == null) return new BackendServer.Reply(404, BackendServer.message("No account has this phone number"));
            return new BackendServer.Reply(200, session(c, user));
        });
        // Login with Google: no Google account can be checked here, so the id_token stands for the account's email.
        BackendServer.publicPath("login/google", c -> {
            JsonObject user = userWith(c, c.param("id_token"));
            if (user == null) return new BackendServer.Reply(404, BackendServer.message("No account has this email"));
            JsonObject out = session(c, user);
            out.addProperty("newUser", false);
            out.addProperty("phoneOtpLoginUnverified", false);
            return new BackendServer.Reply(200, out);
        });
        // The code sent to the email of the named (or signed-in) user marks that email verified.
        BackendServer.publicPath("/?users/emailVerify/verifyCode", c -> {
            JsonObject user = userWith(c, c.param("email"));
            if (user == null) user = BackendServer.find("users", "userId", String.valueOf(BackendServer.userOfToken(c.param("authToken"))));
            if (user == null || !takeCode(user.get("email").getAsString(), c.param("code"))) {
                return new BackendServer.Reply(400, BackendServer.message("Invalid code"));
            }
            user.addProperty("emailVerified", true);
            JsonObject out = BackendServer.message("Email verified");
            out.addProperty("response", true);
            return new BackendServer.Reply(200, out);
        });
        // The organisation's accounts that have this phone or email.
        BackendServer.publicPath("users/verify", c -> {
            String value = c.param("phone").isEmpty() ? c.param("email") : c.param("phone");
            JsonArray accounts = new JsonArray();
            for (JsonElement e : BackendServer.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("orgId").equals(c.org.get("_id")) && matches(u, value)) accounts.add(u.get("email"));
            }
            JsonObject out = new JsonObject();
            out.add("accounts", accounts);
            out.addProperty("accountExists", accounts.size() > 0);
            out.addProperty("userExists", accounts.size() > 0);
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("users/resetPassword/v2", c -> {
            JsonObject user = userWith(c, c.param("email"));
            if (user == null) return new BackendServer.Reply(404, BackendServer.message("No account has this email"));
            return new BackendServer.Reply(200, BackendServer.message("A link to reset the password was sent to " + user.get("email").getAsString()));
        });
        // A new account (with a code, when one is given, for its phone or email), signed in at once.
        BackendServer.publicPath("signup", c -> {
            String email = withoutPrefix(c, c.param("email"));
            if (!c.param("otp").isEmpty()) {
                String to = c.param("phone").isEmpty() ? email : c.param("phone");
                if (!takeCode(to, c.param("otp"))) return new BackendServer.Reply(403, BackendServer.message("Invalid OTP"));
            }
            if (email.isEmpty() && c.param("phone").isEmpty()) {
                return new BackendServer.Reply(400, BackendServer.message("An email or a phone is needed"));
            }
            JsonObject existing = email.isEmpty() ? null : userWith(c, email);
            // A code sent to the email of an existing account signs that account in.
            if (existing != null && !c.param("otp").isEmpty()) return new BackendServer.Reply(200, session(c, existing));
            if (existing != null) {
                return new BackendServer.Reply(409, BackendServer.message("An account with this email exists"));
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", "user-" + UUID.randomUUID());
            user.add("orgId", c.org.get("_id"));
            user.addProperty("email", email);
            user.addProperty("password", c.param("password"));
            user.addProperty("fname", c.param("fname"));
            user.addProperty("phone", c.param("phone"));
            user.addProperty("signUp", true);
            // The profile's other fields (custom fields included) come with the sign-up and are kept.
            for (Map.Entry<String, String> p : c.params.entrySet()) {
                if (!user.has(p.getKey()) && !p.getKey().matches("authToken|userId|orgId|otp")) user.addProperty(p.getKey(), p.getValue());
            }
            BackendServer.list("users").add(user);
            return new BackendServer.Reply(200, session(c, user));
        });
        // The signed-in user's profile: every field sent is stored, but not the session's or the password;
        // the profile screens send theirs as one JSON object, "userData" (with a phone's typed code, "otp").
        BackendServer.userPath("/?users/([^/]+)/profile", c -> {
            for (Map.Entry<String, String> p : c.params.entrySet()) {
                if (!p.getKey().matches("authToken|userId|orgId|password|userData")) c.user.addProperty(p.getKey(), p.getValue());
            }
            if (c.params.containsKey("userData")) {
                JsonObject data = JsonParser.parseString(c.param("userData")).getAsJsonObject();
                // A code typed for the phone ("otp") must be the one sent to it; then the phone is verified.
                if (data.has("otp")) {
                    if (!takeCode(data.has("phone") ? data.get("phone").getAsString() : "", data.remove("otp").getAsString())) {
                        return new BackendServer.Reply(403, BackendServer.message("Invalid OTP"));
                    }
                    data.addProperty("phoneVerified", true);
                }
                for (Map.Entry<String, JsonElement> f : data.entrySet()) {
                    if (!f.getKey().equals("password")) c.user.add(f.getKey(), f.getValue());
                }
            }
            JsonObject out = c.user.deepCopy();
            out.remove("password");
            return new BackendServer.Reply(200, out);
        });
        // The login screen's check of a phone or email: whether it leads to login or to sign-up,
        // with a code sent to it when asked (otp=true).
        BackendServer.publicPath("v2/login/verify", c -> {
            String to = c.param("phone").isEmpty() ? c.param("email") : c.param("phone");
            if (to.isEmpty()) return new BackendServer.Reply(400, BackendServer.message("A phone or an email is needed"));
            JsonObject out = new JsonObject();
            out.addProperty("valid", true);
            out.addProperty("flowType", userWith(c, to) == null ? "signup" : "login");
            if (c.param("otp").equals("true")) {
                StringBuilder code = new StringBuilder();
                for (int i = to.contains("@") ? 5 : 4; i > 0; i--) code.append(random.nextInt(10));
                codes.put(key(to), code.toString());
            }
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("users/device/register", c -> {
            c.user.addProperty("deviceId", c.param("deviceId"));
            return new BackendServer.Reply(200, BackendServer.message("ok"));
        });
    }

    /** The login answer of a new session for the user. */
    private static JsonObject session(BackendServer.Call c, JsonObject user) {
        String token = BackendServer.issueToken(user.get("userId").getAsString());
        JsonObject out = new JsonObject();
        out.add("_id", c.org.get("_id"));
        out.add("userId", user.get("userId"));
        out.addProperty("authToken", token);
        out.addProperty("userEmail", prefix(c) + user.get("email").getAsString());
        out.add("phone", user.get("phone"));
        out.addProperty("microserviceAuthToken", token);
        out.addProperty("communityToken", token);
        out.addProperty("success", true);
        return out;
    }

    /** Uses up the code sent to a phone or email; false when it is wrong or was used. */
    private static boolean takeCode(String to, String code) {
        return !code.isEmpty() && codes.remove(key(to), code);
    }

    /** The organisation's user with this phone or email (with or without the org prefix), or null. */
    private static JsonObject userWith(BackendServer.Call c, String phoneOrEmail) {
        for (JsonElement e : BackendServer.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("orgId").equals(c.org.get("_id")) && matches(u, withoutPrefix(c, phoneOrEmail))) return u;
        }
        return null;
    }

    /** An email matches whole; a phone matches when one number's digits end the other's (country code or not). */
    private static boolean matches(JsonObject user, String value) {
        if (value.isEmpty()) return false;
        if (value.contains("@")) return user.get("email").getAsString().equalsIgnoreCase(value);
        String phone = digits(user.has("phone") ? user.get("phone").getAsString() : "");
        String given = digits(value);
        return !phone.isEmpty() && !given.isEmpty() && (phone.endsWith(given) || given.endsWith(phone));
    }

    private static String key(String to) {
        return to.contains("@") ? to.toLowerCase() : digits(to);
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static String prefix(BackendServer.Call c) {
        return c.org.getAsJsonObject("config").get("orgCode").getAsString() + "-";
    }

    private static String withoutPrefix(BackendServer.Call c, String email) {
        return email.startsWith(prefix(c)) ? email.substring(prefix(c).length()) : email;
    }
}
