// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): there is no Facebook app or
// account on this machine, so a login is cancelled at once and no request leaves the device.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
