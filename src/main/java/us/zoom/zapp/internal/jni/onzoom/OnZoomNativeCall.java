/*
 * A process-wide entry point for OnZoom lobby and file callbacks: a lazily created singleton that
 * forwards each binding and sink call unchanged to an OnZoomNativeCallImpl it owns. initialize
 * starts the native side. The delegate's view-model provider must be bound before lobby events can
 * reach any view model.
 */
package us.zoom.zapp.internal.jni.onzoom;

import androidx.lifecycle.ViewModelProvider;

import us.zoom.proguard.DebugLog;

public class OnZoomNativeCall extends AbsOnZoomNativeCall {

    private static final String TAG = "OnZoomNativeCall";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OnZoomNativeCall instance = null;

    /**
     * The delegate that holds the provider binding and does all the work; it is shared by every
     * caller of the singleton.
     */
    private final AbsOnZoomNativeCall mBase;

    private OnZoomNativeCall() {
        mBase = new OnZoomNativeCallImpl();
    }

    /**
     * Synchronized so that two threads calling it first still get the same instance.
     */
    public static synchronized OnZoomNativeCall getInstance() {
        if (instance == null) {
            instance = new OnZoomNativeCall();
        }
        return instance;
    }

    public void initialize() {
        DebugLog.d(TAG, "initialize");
        nativeInit();
    }

    @Override
    public void bindViewModelProvider(ViewModelProvider vmProvider) {
        mBase.bindViewModelProvider(vmProvider);
    }

    @Override
    public void unbindViewModelProvider() {
        mBase.unbindViewModelProvider();
    }

    /**
     * The sinkOnCommonNotificationToLobby and sinkOnJoinNewLobby overrides are public here, so
     * callers outside this package can invoke them directly.
     */
    @Override
    public boolean sinkOnCommonNotificationToLobby(String eventJson) {
        return mBase.sinkOnCommonNotificationToLobby(eventJson);
    }

    @Override
    void sinkOnGetAppContextDoneCall(String reqId) {
        mBase.sinkOnGetAppContextDoneCall(reqId);
    }

    @Override
    void sinkOnJ2cCloseLobby(String sessionId, String appId) {
        mBase.sinkOnJ2cCloseLobby(sessionId, appId);
    }

    @Override
    void sinkOnJ2cLobbyPageLoad(String sessionId, String appId) {
        mBase.sinkOnJ2cLobbyPageLoad(sessionId, appId);
    }

    @Override
    void sinkOnJ2cMinimizeLobby(String sessionId, String appId) {
        mBase.sinkOnJ2cMinimizeLobby(sessionId, appId);
    }

    @Override
    void sinkOnJ2cScreenShot(String sessionId, String appId) {
        mBase.sinkOnJ2cScreenShot(sessionId, appId);
    }

    @Override
    public void sinkOnJoinNewLobby(String sessionId, String appId) {
        mBase.sinkOnJoinNewLobby(sessionId, appId);
    }

    @Override
    void sinkSetHybridHeader(String eventJson) {
        mBase.sinkSetHybridHeader(eventJson);
    }

    @Override
    void sinkScanHybridQRCode(String sessionId, String eventJson) {
        mBase.sinkScanHybridQRCode(sessionId, eventJson);
    }

    @Override
    void sinkSwitchZELobbyMode(String eventJson) {
        mBase.sinkSwitchZELobbyMode(eventJson);
    }

    /**
     * Open and check results come straight from the delegate, which accepts only paths inside its
     * download folder.
     */
    @Override
    boolean sinkOpenFile(String fileName) {
        return mBase.sinkOpenFile(fileName);
    }

    @Override
    boolean sinkCheckFileStatus(String fileName) {
        return mBase.sinkCheckFileStatus(fileName);
    }

    @Override
    String sinkGetDownloadFilePath(String fileName) {
        return mBase.sinkGetDownloadFilePath(fileName);
    }

    /**
     * Declared native; calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    private native void nativeInit();

}
