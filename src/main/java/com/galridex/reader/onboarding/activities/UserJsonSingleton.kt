package com.galridex.reader.onboarding.activities

import org.json.JSONObject

/** The one user JSON that the profile form's field watchers fill in. */
object UserJsonSingleton {
    private var userJson = JSONObject()

    fun getUserJson(): JSONObject = userJson
}
