/*
 * Handles OnZoom lobby and file callbacks on Android. Lobby events become AppLobbyInfo or
 * HybridQrEvent values and are handed to EntryZakViewModel from a ViewModelProvider that is bound
 * and cleared from outside; while no provider is bound, they are dropped. File calls confine paths
 * to a ze_downloads folder under the ZE directory. sinkGetDownloadFilePath builds paths there,
 * sinkCheckFileStatus accepts only paths that resolve inside it, and sinkOpenFile previews a file
 * only after that check passes.
 */
package us.zoom.zapp.internal.jni.onzoom;

import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.libtools.ZmBaseApplication;
import us.zoom.module.api.IMainService;
import us.zoom.proguard.DebugLog;
import us.zoom.proguard.FileAccessChecker;
import us.zoom.proguard.MessageFormatter;
import us.zoom.proguard.PathNormalizer;
import us.zoom.proguard.PathUtils;
import us.zoom.proguard.PendingCallbackUI;
import us.zoom.proguard.PendingCallbackViewModel;
import us.zoom.proguard.ServiceLocator;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZappCallbackManager;
import us.zoom.proguard.ZeFileUtils;
import us.zoom.zapp.onzoom.EntryZakViewModel;
import us.zoom.zapp.onzoom.OnZoomData;

public final class OnZoomNativeCallImpl extends AbsOnZoomNativeCall {

    private static final String TAG = "OnZoomNativeCallImpl";

    /**
     * Null when unbound. Methods copy it into a local before checking, so the null check and the
     * later use see the same value even if unbind runs in between.
     */
    private ViewModelProvider mVMP;
    private static final String ZE_DOWNLOAD_PATH_DIR = "ze_downloads";

    public OnZoomNativeCallImpl() {
        super();
    }

    @Override
    public void bindViewModelProvider(ViewModelProvider vmp) {
        this.mVMP = vmp;
    }

    @Override
    public void unbindViewModelProvider() {
        this.mVMP = null;
    }

    @Override
    boolean sinkOnCommonNotificationToLobby(String eventJson) {
        DebugLog.d(TAG, MessageFormatter.format("sinkOnCommonNotificationToLobby = > eventJson: ", eventJson));
        if (StringUtils.isEmpty(eventJson)) return false;
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            String error = jsonObject.optString("error");
            JSONObject extensionObj = jsonObject.optJSONObject("extension");
            // optString yields an empty string when lobbyErrorUrl is absent, and the later
            // emptiness check rejects that.
            String url = extensionObj == null ? null : extensionObj.optString("lobbyErrorUrl");
            if (extensionObj != null && extensionObj.has("routeToNewLobbyError")) {
                Object routeToNewLobbyError = extensionObj.opt("routeToNewLobbyError");
                // Not handled here when routeToNewLobbyError is true or a non-zero number
                if (routeToNewLobbyError instanceof Boolean ? ((Boolean) routeToNewLobbyError).booleanValue()
                        : routeToNewLobbyError instanceof Integer && ((Integer) routeToNewLobbyError).intValue() != 0) {
                    return false;
                }
            }
            ViewModelProvider vmp = this.mVMP;
            if (!StringUtils.isEmpty(error) && !StringUtils.isEmpty(url) && url.startsWith("https") && vmp != null) {
                vmp.get(EntryZakViewModel.class).openLobbyUrl(url);
                return true;
            }
            return false;
        } catch (JSONException e) {
            DebugLog.e(TAG, "sinkOnCommonNotificationToLobby error:" + e);
            return false;
        }
    }

    @Override
    void sinkOnGetAppContextDoneCall(String reqId) {
        DebugLog.d(TAG, "onGetAppContextDoneCall => reqId:", reqId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            // The pending callback UI is registered under reqId before the view model is told the
            // context is done. An empty or null reqId skips registration, and a null reqId is
            // passed on as an empty string.
            if (!StringUtils.isEmpty(reqId)) {
                PendingCallbackUI callbackUI = (PendingCallbackUI) vmp.get(PendingCallbackViewModel.class);
                ZappCallbackManager.getInstance().addPendingCallbackUI(reqId, callbackUI);
            }
            vmp.get(EntryZakViewModel.class).setAppContextDone(reqId == null ? "" : reqId);
        }
    }

    @Override
    void sinkOnJ2cCloseLobby(String sessionId, String appId) {
        DebugLog.d(TAG, "sinkOnJ2cCloseLobby => appId:", appId);
        // Close, minimize and screenshot requests need both ids to be non-empty; page-load and
        // join-new-lobby requests pass their ids through unchecked.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(appId)) {
            DebugLog.d(TAG, "sinkOnJ2cCloseLobby=> data is null");
            return;
        }
        OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
        data.setSessionId(sessionId);
        data.setAppId(appId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).closeLobby(data);
        }
    }

    @Override
    void sinkOnJ2cLobbyPageLoad(String sessionId, String appId) {
        DebugLog.d(TAG, "sinkOnJ2cMinimizeLobby => appId:", appId);
        OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
        data.setSessionId(sessionId);
        data.setAppId(appId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).pageLoadLobby(data);
        }
    }

    @Override
    void sinkOnJ2cMinimizeLobby(String sessionId, String appId) {
        DebugLog.d(TAG, "sinkOnJ2cMinimizeLobby => appId:", appId);
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(appId)) {
            DebugLog.e(TAG, "sinkOnJ2cMinimizeLobby=> data is null");
            return;
        }
        OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
        data.setSessionId(sessionId);
        data.setAppId(appId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).minimizeLobby(data);
        }
    }

    @Override
    void sinkOnJ2cScreenShot(String sessionId, String appId) {
        DebugLog.d(TAG, "sinkOnJ2cScreenShot => appId:", appId);
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(appId)) {
            DebugLog.e(TAG, "sinkOnJ2cScreenShot=> data is null");
            return;
        }
        OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
        data.setSessionId(sessionId);
        data.setAppId(appId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).screenShotLobby(data);
        }
    }

    @Override
    void sinkOnJoinNewLobby(String sessionId, String appId) {
        DebugLog.d(TAG, "sinkOnJ2cMinimizeLobby => appId:", appId);
        OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
        data.setSessionId(sessionId);
        data.setAppId(appId);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).joinNewLobby(data);
        }
    }

    @Override
    void sinkSetHybridHeader(String eventJson) {
        DebugLog.d(TAG, "sinkSetHybridHeader => eventJson:", eventJson);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            // A null header JSON is passed as an empty string; switchZeLobbyMode gets the same
            // treatment.
            vmp.get(EntryZakViewModel.class).setHybridHeader(eventJson == null ? "" : eventJson);
        }
    }

    @Override
    void sinkScanHybridQRCode(String sessionId, String eventJson) {
        DebugLog.d(TAG, "sinkScanHybridQRCode => eventJson:", eventJson);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            // Only the session id is set on this lobby info; no app id is set here.
            OnZoomData.AppLobbyInfo data = new OnZoomData.AppLobbyInfo();
            data.setSessionId(sessionId);
            OnZoomData.HybridQrEvent hybridQrEvent = new OnZoomData.HybridQrEvent();
            hybridQrEvent.setEventJson(eventJson);
            hybridQrEvent.setLobbyInfo(data);
            vmp.get(EntryZakViewModel.class).scanHybridQr(hybridQrEvent);
        }
    }

    @Override
    void sinkSwitchZELobbyMode(String eventJson) {
        DebugLog.d(TAG, "sinkSwitchZELobbyMode => eventJson:", eventJson);
        ViewModelProvider vmp = this.mVMP;
        if (vmp != null) {
            vmp.get(EntryZakViewModel.class).switchZeLobbyMode(eventJson == null ? "" : eventJson);
        }
    }

    @Override
    boolean sinkOpenFile(String filePath) {
        // The preview runs only for a path that passes the folder and access checks, and only when
        // IMainService is registered; otherwise the method returns false.
        if (sinkCheckFileStatus(filePath)) {
            IMainService service = (IMainService) ServiceLocator.getService(IMainService.class);
            if (service != null && filePath != null) {
                service.execPreviewFile(filePath);
                return true;
            }
        }
        return false;
    }

    @Override
    boolean sinkCheckFileStatus(String filePath) {
        // Reject relative parent-directory segments and paths outside the download folder
        if (StringUtils.isEmpty(filePath) || filePath.startsWith("../") || filePath.contains("../")) {
            return false;
        }
        // Canonical-path comparison catches forms the string test misses, such as a trailing .. or
        // a symbolic link that leads outside the folder.
        if (!isInZEDownloadPathDir(filePath)) {
            return false;
        }
        // FileAccessChecker has the final say on whether the file can be read.
        return FileAccessChecker.isAccessible(filePath);
    }

    private boolean isInZEDownloadPathDir(String filePath) {
        try {
            String dir = getZEDownloadPathDir();
            if (StringUtils.isEmpty(dir)) {
                return false;
            }
            // getCanonicalPath resolves . and .. segments and symbolic links on both sides before
            // the comparison; an IOException from it counts as outside.
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps sibling folders out. With base /d/ze_downloads,
            // /d/ze_downloads2/f fails the prefix /d/ze_downloads/ while /d/ze_downloads/f passes;
            // the folder itself also fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            DebugLog.e(TAG, "isInZEDownloadPathDir error:" + e);
            return false;
        }
    }

    private String getZEDownloadPathDir() {
        // Returns an empty string when there is no application context or no ZE directory, and
        // isInZEDownloadPathDir treats that as not inside.
        if (ZmBaseApplication.a() == null) {
            return "";
        }
        String zeDir = ZeFileUtils.getZeDir(ZmBaseApplication.a(), false, true);
        if (zeDir == null) {
            return "";
        }
        return PathUtils.join(PathNormalizer.normalize(zeDir), File.separator, ZE_DOWNLOAD_PATH_DIR);
    }

    @Override
    String sinkGetDownloadFilePath(String fileName) {
        // Returns an empty string for an empty name or a name that ZeFileUtils rejects, so no path
        // is built from it.
        if (StringUtils.isEmpty(fileName) || !ZeFileUtils.isValidFileName(fileName)) {
            return "";
        }
        String savePath = getZEDownloadPathDir();
        File saveDir = new File(savePath);
        // Creates the folder and any missing parents so the returned path has a directory to land
        // in; the file itself is not created here.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The file name is appended to the normalized download folder, the same folder that
        // sinkCheckFileStatus later compares against.
        return PathUtils.join(PathNormalizer.normalize(savePath), File.separator, fileName);
    }
}
