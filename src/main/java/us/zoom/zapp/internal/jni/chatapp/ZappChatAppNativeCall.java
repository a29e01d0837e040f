/*
 * A process-wide entry point for chat-app callbacks: a lazily created singleton that forwards
 * every binding and sink call unchanged to a ZappChatAppNativeCallImpl it owns. initialize starts
 * the native side. The choice between meeting and chat service is fixed when the singleton is
 * built.
 */
package us.zoom.zapp.internal.jni.chatapp;

import androidx.lifecycle.ViewModelProvider;

import us.zoom.proguard.DebugLog;
import us.zoom.proguard.ZappSettingsManager;

public class ZappChatAppNativeCall extends AbsZappChatAppNativeCall {

    private static final String TAG = "ZappChatAppNativeCall";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ZappChatAppNativeCall instance = null;

    /**
     * The delegate that holds the real behaviour; it is final, so the conference flag it was built
     * with never changes.
     */
    private final AbsZappChatAppNativeCall mBase;

    private ZappChatAppNativeCall(boolean isConf) {
        mBase = new ZappChatAppNativeCallImpl(isConf);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. isConference is read
     * only at that point, so later changes to the setting do not reach the delegate.
     */
    public static synchronized ZappChatAppNativeCall getInstance() {
        if (instance == null) {
            instance = new ZappChatAppNativeCall(ZappSettingsManager.getInstance().isConference());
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

    @Override
    void sinkComposeText(String content) {
        mBase.sinkComposeText(content);
    }

    @Override
    void sinkAppendCardToComposeV2(byte[] card) {
        mBase.sinkAppendCardToComposeV2(card);
    }

    @Override
    String sinkGetChatMessage(String messageId, String robotJid, String appCid) {
        return mBase.sinkGetChatMessage(messageId, robotJid, appCid);
    }

    @Override
    String sinkGetChatAppContext(String content, String appCid, String reqId) {
        return mBase.sinkGetChatAppContext(content, appCid, reqId);
    }

    @Override
    String sinkGetChatMessageType(String messageId, String robotJid, String reqId) {
        return mBase.sinkGetChatMessageType(messageId, robotJid, reqId);
    }

    @Override
    void sinkJumpToChatChannel(String channelId, String messageId, String robotJid) {
        mBase.sinkJumpToChatChannel(channelId, messageId, robotJid);
    }

    @Override
    void sinkCopyText(String content) {
        mBase.sinkCopyText(content);
    }

    @Override
    void sinkCloseModal() {
        mBase.sinkCloseModal();
    }

    /**
     * Declared native; calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    private native void nativeInit();

}
