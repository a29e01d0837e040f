/*
 * Declares the package-private sink callbacks that the chat-app bridge must handle, alongside the
 * view-model binding from IZappJNICallBackLifeCycle. ZappChatAppNativeCall implements them by
 * forwarding each call to a ZappChatAppNativeCallImpl, which does the work.
 */
package us.zoom.zapp.internal.jni.chatapp;

import us.zoom.zapp.jni.common.IZappJNICallBackLifeCycle;

public abstract class AbsZappChatAppNativeCall implements IZappJNICallBackLifeCycle {

    public AbsZappChatAppNativeCall() {
    }

    abstract void sinkComposeText(String content);

    abstract void sinkAppendCardToComposeV2(byte[] card);

    abstract String sinkGetChatMessage(String messageId, String robotJid, String appCid);

    abstract String sinkGetChatAppContext(String content, String appCid, String reqId);

    abstract String sinkGetChatMessageType(String messageId, String robotJid, String reqId);

    abstract void sinkJumpToChatChannel(String channelId, String messageId, String robotJid);

    abstract void sinkCopyText(String content);

    abstract void sinkCloseModal();
}
