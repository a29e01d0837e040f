// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): there is no Facebook app or
// account on this machine, so a login is cancelled at once and no request leaves the device.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
