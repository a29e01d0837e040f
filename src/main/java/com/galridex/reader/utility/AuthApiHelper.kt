package com.galridex.reader.utility

import android.os.Handler
import android.os.Looper
import api.ApiClient
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ErrorDetails
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The sign-up calls the profile form makes outside its view model: the IP lookup and the account
 * made from an email and password. Each answers on the main thread; a failure carries the server's
 * body as its message.
 */
object AuthApiHelper {

    interface IpInfoCallback {
        fun onIpInfoReceived(ipInfoJson: JSONObject)
        fun onFailure(error: ApiError?)
    }

    interface RegisterCallback {
        fun onSuccess(response: String)
        fun onFailure(error: ApiError?)
    }

    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun fetchIpInfo(callback: IpInfoCallback) {
        CategoryRepository.fetchIpInfo(object : CategoryRepository.IpInfoCallback {
            override fun onSuccess(ipInfoJson: JSONObject) = callback.onIpInfoReceived(ipInfoJson)

            override fun onError(error: ErrorDetails?) = callback.onFailure(ApiError().apply {
                message = error?.message
                code = error?.code ?: 0
            })
        })
    }

    /** Makes the account; the answer is the new session's login JSON. */
    fun registerUser(email: String, password: String, callback: RegisterCallback) {
        worker.execute {
            val error = ApiError()
            val body = try {
                val response = ApiClient.post("signup", mapOf("email" to email, "password" to password))
                error.code = response.statusCode
                error.message = response.body
                if (response.statusCode == 200) response.body else null
            } catch (e: Exception) {
                error.message = e.message
                null
            }
            main.post { if (body != null) callback.onSuccess(body) else callback.onFailure(error) }
        }
    }
}
