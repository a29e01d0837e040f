package com.galridex.reader.utility

import com.facebook.FacebookSdk

/** Readies the social sign-in SDKs before the login screen registers its callbacks. */
object GoogleSignInHelper {

    @JvmStatic
    fun initialize() {
        FacebookSdk.fullyInitialize()
    }
}
