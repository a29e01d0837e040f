/*
 * Base implementation of the internal module service. It builds one module for the current
 * mainboard type and forwards messages and feature toggles to it. createModule caches the first
 * module it builds in mBaseModule: a video or SDK mainboard gets a conference module, a chat
 * mainboard gets a chat module, and any other type leaves the field null. Subclasses supply
 * checkAndCreateZappCommonModule, the typed onMessageReceived and getCommonZappModule. Messages
 * are dropped until a module exists, and fragment requests go straight to static factories.
 */
package us.zoom.zapp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import us.zoom.core.model.ZmMainboardType;
import us.zoom.module.ZmModules;
import us.zoom.module.api.zapp.internal.IZmZappInternalService;
import us.zoom.module.data.types.ZmZappMsgType;
import us.zoom.proguard.DebugLog;
import us.zoom.proguard.IZmModule;
import us.zoom.proguard.ZmModuleMessage;
import us.zoom.proguard.ZmZappBaseModule;
import us.zoom.proguard.ZmZappChatModule;
import us.zoom.proguard.ZmZappCommonModule;
import us.zoom.proguard.ZmZappConfModule;
import us.zoom.proguard.ZmZappFragmentHelper;
import us.zoom.zapp.onzoom.entrance.ZMEventsEntryFragment;
import us.zoom.zapp.workspace.ZmWorkspaceFragment;

public abstract class ZmAbsZappInternalServiceImpl implements IZmZappInternalService {

    private static final String TAG = "ZmZappInternalServiceImpl";

    protected ZmZappBaseModule mBaseModule;

    public ZmAbsZappInternalServiceImpl() {}

    abstract void checkAndCreateZappCommonModule(ZmMainboardType zmMainboardType);

    /**
     * Receives the unwrapped payload, with the message's getMessageType value as the second
     * argument. It is called only after the module type matched and mBaseModule was non-null.
     */
    protected abstract <T> void onMessageReceived(T message, int simPriority);

    protected abstract ZmZappCommonModule getCommonZappModule();

    public ZmZappBaseModule getModule() {
        return this.mBaseModule;
    }

    @Override
    public <T> void onMessageReceived(ZmModuleMessage<T> msg) {
        // Only messages whose module type equals the MODULE_ZAPP_INTERNAL ordinal are handled; all
        // others are logged and ignored.
        if (msg.getModuleType() != ZmModules.MODULE_ZAPP_INTERNAL.ordinal()) {
            DebugLog.info(TAG, "no zapp module => onMessageReceived msg");
            return;
        }
        DebugLog.info(TAG, "onMessageReceived msg=" + msg);
        // Messages that arrive before createModule has built a module are discarded, not queued.
        if (this.mBaseModule == null) {
            return;
        }
        onMessageReceived(msg.getData(), msg.getMessageType());
    }

    @Override
    public String getModuleName() {
        // The log tag also serves as the module name.
        return TAG;
    }

    @Override
    public void onToggleFeature(int i, boolean z) {
        // Reads the field into a local once, so the null check and the call see the same module.
        ZmZappBaseModule baseModule = this.mBaseModule;
        if (baseModule != null) {
            baseModule.onToggleFeature(i, z);
        }
    }

    @Override
    public IZmModule createModule(ZmMainboardType zmMainboardType) {
        ZmZappBaseModule baseModule = this.mBaseModule;
        // An existing module is returned without calling checkAndCreateZappCommonModule again, so
        // the common-module step runs only on calls that find no module yet.
        if (baseModule != null) {
            return baseModule;
        }
        // This runs before the type check, so it runs even for a mainboard type that gets no
        // module.
        checkAndCreateZappCommonModule(zmMainboardType);
        if (zmMainboardType == ZmMainboardType.zVideoApp) {
            this.mBaseModule = new ZmZappConfModule();
        } else if (zmMainboardType == ZmMainboardType.zChatApp) {
            this.mBaseModule = new ZmZappChatModule();
        } else if (zmMainboardType == ZmMainboardType.zSdkApp) {
            this.mBaseModule = new ZmZappConfModule();
        }
        // The result is null for any mainboard type other than the three handled, and a later call
        // will try again.
        return this.mBaseModule;
    }

    @Override
    public String getMainZappFragmentClass(ZmZappMsgType zmZappMsgType) {
        return ZmZappFragmentHelper.getMainFragmentClass(zmZappMsgType);
    }

    @Override
    public Fragment getWorkSpaceFragment(Bundle bundle) {
        return ZmWorkspaceFragment.newInstance(bundle);
    }

    @Override
    public Fragment getZoomEventFragment(Bundle bundle) {
        return ZMEventsEntryFragment.newInstance(bundle);
    }

}
