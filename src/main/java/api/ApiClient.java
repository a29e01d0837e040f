package api;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's synchronous client for its REST server; callers run it off the main thread.
 * <p>
 * A path is relative to the organisation's API base (AppConfig BASE_URL, ".../readerapi/"); a
 * path under "t/" is relative to the host root, and a full URL is used as it is. Every call
 * carries the session's authToken, userId and orgId as parameters (in the query of a GET, in the
 * form body otherwise), and names the organisation's domain as its Host.
 */
public class ApiClient {

    private static final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public static ApiResponse get(String path, Map<String, ?> params) throws IOException {
        return get(path, params, true);
    }

    /** A GET; authorized says whether the session's auth parameters go with it. */
    public static ApiResponse get(String path, Map<String, ?> params, boolean authorized) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(url(path)).newBuilder();
        for (Map.Entry<String, String> e : withAuth(params, authorized).entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return execute(new Request.Builder().url(url.build()).get());
    }

    public static ApiResponse post(String path, Map<String, ?> params) throws IOException {
        return post(path, params, true);
    }

    /** A form POST; authorized says whether the session's auth parameters go with it. */
    public static ApiResponse post(String path, Map<String, ?> params, boolean authorized) throws IOException {
        return send("POST", path, params, authorized);
    }

    public static ApiResponse put(String path, Map<String, ?> params) throws IOException {
        return send("PUT", path, params, true);
    }

    /** Opens a GET stream on url with the session's auth parameters added to its query. */
    public static InputStream openStream(URL url) throws IOException {
        HttpUrl.Builder u = HttpUrl.get(url.toString()).newBuilder();
        for (Map.Entry<String, String> e : withAuth(null, true).entrySet()) u.setQueryParameter(e.getKey(), e.getValue());
        Response response = http.newCall(host(new Request.Builder().url(u.build()).get()).build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body().byteStream();
    }

    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(ApplicationLevel.getInstance());
    }

    /** A multipart POST: the parameters as form fields and one file as "file". */
    public static ApiResponse postMultipart(String path, Map<String, ?> params, byte[] data, String fileName, String mimeType) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : withAuth(params, true).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        if (data != null) {
            body.addFormDataPart("file", fileName, RequestBody.create(data, MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType)));
        }
        return execute(new Request.Builder().url(url(path)).post(body.build()));
    }

    /**
     * Loads the organisation's config (feature flags and settings) into the session; the server
     * picks the organisation by the Host the call names.
     */
    public static void loadConfig() throws JSONException {
        try {
            ApiResponse response = get("config", new java.util.HashMap<>());
            if (response.getStatusCode() == 200) {
                JSONObject config = new JSONObject(response.getBody());
                SessionUtility.getInstance(ApplicationLevel.getInstance()).setConfig(config.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** After a purchase: reloads the organisation config and the user's profile (with its courses). */
    public static boolean syncAll() throws JSONException {
        loadConfig();
        return refreshUser();
    }

    /** Reloads the signed-in user's profile (user/getById) into the session; true when it came. */
    public static boolean refreshUser() throws JSONException {
        try {
            ApiResponse response = get("user/getById", new java.util.HashMap<>());
            if (response.getStatusCode() == 200) {
                JSONObject user = new JSONObject(response.getBody());
                SessionUtility session = SessionUtility.getInstance(ApplicationLevel.getInstance());
                if (user.has("loginToken")) session.setLoginToken(user.getString("loginToken"));
                session.setUserProfile(user.toString());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    static String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.startsWith("t/")) {
            String micro = AppConfig.INSTANCE.getEndpointUrl("MICRO_URL");
            return micro.substring(0, micro.length() - "t/api/".length()) + p;
        }
        return AppConfig.INSTANCE.getEndpointUrl("BASE_URL") + p;
    }

    private static ApiResponse send(String method, String path, Map<String, ?> params, boolean authorized) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : withAuth(params, authorized).entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return execute(new Request.Builder().url(url(path)).method(method, form.build()));
    }

    private static Map<String, String> withAuth(Map<String, ?> params, boolean authorized) {
        Map<String, String> all = new java.util.LinkedHashMap<>();
        if (authorized) {
            ApplicationLevel app = ApplicationLevel.getInstance();
            all.put("authToken", app.getSessionId());
            all.put("userId", app.getUserId() == null ? "" : app.getUserId());
            all.put("orgId", app.getOrganisationId() == null ? "" : app.getOrganisationId());
        }
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) all.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return all;
    }

    /** Names the organisation's domain as the Host, so the server knows whose call it is. */
    private static Request.Builder host(Request.Builder request) {
        String domain = SessionUtility.getInstance(ApplicationLevel.getInstance()).getOrgDomainName();
        return domain.isEmpty() ? request : request.header("Host", domain);
    }

    private static ApiResponse execute(Request.Builder request) throws IOException {
        try (Response response = http.newCall(host(request).build()).execute()) {
            return new ApiResponse(response.body() == null ? "" : response.body().string(), response.code());
        }
    }
}
