// Plain stand-in for Google Sign-In's client (play-services-auth, not served); Google sign-in is
// not rebuilt.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
