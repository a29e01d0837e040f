package com.galridex.reader.onboarding.activities

import android.app.Application
import android.content.Context
import com.galridex.reader.utility.SessionUtility

/** Keeps the signed-in user's profile in the session, where the other screens read it. */
class UserConfig private constructor(private val application: Application) {

    /** Stores the profile; a fresh sign-in also marks the session signed in. */
    fun writeUserIfo(context: Context, profile: String, freshLogin: Boolean) {
        val session = SessionUtility.getInstance(application)
        session.setUserProfile(profile)
        if (freshLogin) session.setLoggedIn(true)
    }

    companion object {
        @Volatile
        private var instance: UserConfig? = null

        @JvmStatic
        fun getInstance(application: Application): UserConfig =
            instance ?: synchronized(this) { instance ?: UserConfig(application).also { instance = it } }
    }
}
