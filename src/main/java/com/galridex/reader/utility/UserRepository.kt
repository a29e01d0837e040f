/*
 * Fetches the signed-in user's profile through CategoryRepository.fetchUserData and adapts its
 * callback to UserDetailsListener: a JSON result goes on as text, an error as an ApiError.
 */
package com.galridex.reader.utility

import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ErrorDetails
import org.json.JSONObject

/** The signed-in user's profile from the server (CategoryRepository.fetchUserData), as JSON text. */
object UserRepository {

    interface UserDetailsListener {
        fun onFailure(error: ApiError?)
        fun onSuccess(userData: String)
    }

    fun fetchUserDetails(listener: UserDetailsListener) {
        CategoryRepository.fetchUserData(object : CategoryRepository.UserDataCallback {
            override fun onSuccess(data: JSONObject) = listener.onSuccess(data.toString())

            // A null ErrorDetails still reports a failure, with a null message and code 0.
            override fun onError(errorDetails: ErrorDetails?) =
                listener.onFailure(ApiError().apply { message = errorDetails?.message; code = errorDetails?.code ?: 0 })
        })
    }
}
