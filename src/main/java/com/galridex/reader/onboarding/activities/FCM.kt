package com.galridex.reader.onboarding.activities

import com.galridex.reader.retrofit.ErrorDetails
import com.google.firebase.messaging.FirebaseMessaging

/** This device's push (FCM) token, which the sign-in screens send with a login or a device registration. */
class FCM private constructor() {

    /** Answers the token, or the reason there is none, on the main thread. */
    fun registerDeviceWithFCM(onSuccess: (String) -> Unit, onFailure: (ErrorDetails) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (token != null) onSuccess(token)
            else onFailure(ErrorDetails(task.exception?.message ?: "No FCM token"))
        }
    }

    companion object {
        val newInstance: FCM get() = FCM()
    }
}
