/*
 * Carries out the chat-app sink calls on Android. It picks the meeting chat service or the IM chat
 * service by the isConf flag given at construction, and forwards compose, message and navigation
 * requests to that service. It reads and writes ZappChatViewModel state through a
 * ViewModelProvider that is bound and cleared from outside. Calls that need the provider do
 * nothing or fall back when it is unbound, and calls that need the service do nothing or return
 * null when none is registered.
 */
package us.zoom.zapp.internal.jni.chatapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.libtools.ZmBaseApplication;
import us.zoom.module.api.chat.ICommonChatService;
import us.zoom.module.api.chat.IIMChatService;
import us.zoom.module.api.chat.IMeetingChatService;
import us.zoom.proguard.DebugLog;
import us.zoom.proguard.EventData;
import us.zoom.proguard.ServiceLocator;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastUtils;
import us.zoom.proguard.ZappChatViewModel;
import us.zoom.videomeetings.R;

public class ZappChatAppNativeCallImpl extends AbsZappChatAppNativeCall {

    private static final String TAG = "ZappChatAppNativeCallImpl";

    /**
     * Null until bindViewModelProvider and again after unbindViewModelProvider; every use checks
     * for null first.
     */
    private ViewModelProvider mVMP;

    private boolean isConf;

    public ZappChatAppNativeCallImpl(boolean isConf) {
        super();
        this.isConf = isConf;
    }

    /**
     * Resolved on each call; callers treat a null result as no service and skip the action.
     */
    private ICommonChatService getService() {
        if (isConf) {
            return (ICommonChatService) ServiceLocator.getService(IMeetingChatService.class);
        } else {
            return (ICommonChatService) ServiceLocator.getService(IIMChatService.class);
        }
    }

    @Override
    public void bindViewModelProvider(ViewModelProvider vmp) {
        DebugLog.d(TAG, "java bindViewModelProvider called");
        this.mVMP = vmp;
    }

    @Override
    public void unbindViewModelProvider() {
        DebugLog.d(TAG, "java unbindViewModelProvider called");
        this.mVMP = null;
    }

    @Override
    void sinkComposeText(String content) {
        DebugLog.d(TAG, "java composeText called");
        // Defaults to false when no provider is bound or the compose flag has no value yet, so the
        // service still receives a definite state.
        boolean composeState = false;
        if (this.mVMP != null) {
            ZappChatViewModel composeViewModel = this.mVMP.get(ZappChatViewModel.class);
            if (composeViewModel.getComposeEnabled().getValue() != null) {
                composeState = composeViewModel.getComposeEnabled().getValue();
            }
        }

        ICommonChatService service = getService();
        if (service != null) {
            service.composeText(composeState, content);
        }
    }

    @Override
    void sinkAppendCardToComposeV2(byte[] card) {
        DebugLog.d(TAG, "java sinkAppendCardToComposeV2 called");
        ICommonChatService service = getService();
        if (service != null) {
            service.appendCardToComposeV2(card);
        }
    }

    @Override
    String sinkGetChatMessage(String messageId, String robotJid, String appCid) {
        DebugLog.d(TAG, "java sinkGetChatMessage called");
        ICommonChatService service = getService();
        if (service != null) {
            return service.getChatMessage(messageId, robotJid);
        }

        return null;
    }

    @Override
    String sinkGetChatAppContext(String content, String appCid, String reqId) {
        DebugLog.d(TAG, "java sinkGetChatAppContext called");
        // With an empty appCid and a bound provider, the view model's stored chat context is
        // returned as is, even if null, and the service is not asked. With an empty appCid but no
        // provider, the call falls through and the service receives the empty appCid.
        if (TextUtils.isEmpty(appCid)) {
            if(mVMP != null) {
                return (String) mVMP.get(ZappChatViewModel.class).getChatContext().getValue();
            }
        }
        ICommonChatService service = getService();
        if (service != null) {
            return service.getChatContext(content, appCid, reqId);
        }
        return null;
    }

    @Override
    String sinkGetChatMessageType(String messageId, String robotJid, String reqId) {
        DebugLog.d(TAG, "java sinkGetChatMessageType called");
        ICommonChatService service = getService();
        if (service != null) {
            return service.getChatMessageType(messageId, robotJid);
        }
        return null;
    }

    @Override
    void sinkJumpToChatChannel(String channelId, String messageId, String robotJid) {
        DebugLog.d(TAG, "java jumpToChatChannel called");
        ICommonChatService service = getService();
        if (service != null) {
            // The final argument is passed as false for every jump made through this bridge.
            service.jumpToChatChannel(channelId, messageId, robotJid, false);
        }
    }

    @Override
    void sinkCopyText(String content) {
        // content is JSON whose "text" field is copied. For {"text":"hi"} the clipboard gets "hi"
        // and a copied toast appears. A missing or empty field, empty content, or an absent app
        // context copies nothing.
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                String pastedText = json.optString("text");
                if (!StringUtils.isEmpty(pastedText)) {
                    Context appContext = ZmBaseApplication.a();
                    if(appContext != null) {
                        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("zmWriteTextToClipboard", pastedText);
                        clipboard.setPrimaryClip(clip);

                        ToastUtils.show(R.string.zm_lbl_copy_to_clipboard);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; nothing is copied and no toast is shown.
                DebugLog.e(TAG, "WriteTextToClipboard failed");
            }
        }
    }

    @Override
    void sinkCloseModal() {
        DebugLog.d(TAG, "java sinkCloseModal called");
        // With no provider bound, the close request is dropped; otherwise a "closeModal" event is
        // sent through the view model.
        if (this.mVMP != null) {
            EventData<String> data = new EventData<>();
            data.setValue("closeModal");
            ZappChatViewModel composeViewModel = this.mVMP.get(ZappChatViewModel.class);
            composeViewModel.sendEvent(data);
        }
    }
}
