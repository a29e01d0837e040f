package com.galridex.reader.onboarding.activities

/** The reader's signed-in user, as the server last returned it (user/getById JSON). */
object ReaderManager {
    var userProfile: String? = null
}
