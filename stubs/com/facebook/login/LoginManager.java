// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): there is no Facebook app or
// account on this machine, so a login is cancelled at once and no request leaves the device.
package com.facebook.login;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No Facebook sign-in can happen here: the registered callback is told the login was cancelled. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onCancel();
    }
}
