/*
 * Maps the function names a web page calls to the handler objects that serve them, with one enum
 * constant for each supported call. Each constant builds its handler once, when the enum is
 * initialised. getRegister finds a constant by exact, case-sensitive name.
 */
package us.zoom.unite.jsapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.proguard.ClipboardReadJsApi;
import us.zoom.proguard.ClipboardWriteJsApi;
import us.zoom.proguard.CloseWebViewJsApi;
import us.zoom.proguard.IUniteJsApi;
import us.zoom.proguard.OpenLinkInBrowserJsApi;

public enum UniteJsApiRegister {

    CLOSE_WEBVIEW("webview.closeWebview", new CloseWebViewJsApi()),
    OPEN_LINK_IN_BROWSER("common.openLinkInBrowser", new OpenLinkInBrowserJsApi()),
    CLIPBOARD_READ("clipboard.read", new ClipboardReadJsApi()),
    CLIPBOARD_WRITE("clipboard.write", new ClipboardWriteJsApi());

    @NonNull
    private final String funcName;
    @Nullable
    private final transient IUniteJsApi jsApi;

    UniteJsApiRegister(@NonNull String funcName, @Nullable IUniteJsApi jsApi) {
        this.funcName = funcName;
        this.jsApi = jsApi;
    }

    @NonNull
    public String getFuncName() {
        return funcName;
    }

    @Nullable
    public IUniteJsApi getJsApi() {
        return jsApi;
    }

    @Nullable
    public static UniteJsApiRegister getRegister(@NonNull String funcName) {
        // Scans every constant in turn. An unknown name such as "clipboard.clear" finds no match
        // and returns null, so callers must treat null as an unsupported call.
        for (UniteJsApiRegister register : values()) {
            if (register.funcName.equals(funcName)) {
                return register;
            }
        }
        return null;
    }

}
