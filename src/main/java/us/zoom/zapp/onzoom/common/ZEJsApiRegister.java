package us.zoom.zapp.onzoom.common;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.JsResponse;
import us.zoom.proguard.LiveEvent;
import us.zoom.proguard.WebViewScoped;

/** The JS APIs that the events pages offer their scripts, by name. */
public enum ZEJsApiRegister {
    /** The page asks the app to load it again (with a fresh ZAK); sent for the page's web view. */
    CALL_NATIVE_RELOAD_URL("reloadUrl", new ZEJsApi());

    private final String id;
    private final ZEJsApi jsApi;

    ZEJsApiRegister(String id, ZEJsApi jsApi) {
        this.id = id;
        this.jsApi = jsApi;
    }

    public ZEJsApi getJsApi() {
        return jsApi;
    }

    public static List<String> getAllIds() {
        List<String> ids = new ArrayList<>();
        for (ZEJsApiRegister api : values()) {
            ids.add(api.id);
        }
        return ids;
    }

    @Nullable
    public static ZEJsApiRegister find(String id) {
        for (ZEJsApiRegister api : values()) {
            if (api.id.equals(id)) {
                return api;
            }
        }
        return null;
    }

    /** An API whose calls are sent, with the calling web view's id, to those observing it. */
    public static final class ZEJsApi {
        private final LiveEvent<WebViewScoped<String>> event = new LiveEvent<>();

        public LiveEvent<WebViewScoped<String>> getEvent() {
            return event;
        }

        public JsResponse handle(JSONObject message) {
            event.setValue(new WebViewScoped<>(message.optString("webViewId"), message.optString("params")));
            return new JsResponse.Builder().setResultCode(0).build();
        }
    }
}
