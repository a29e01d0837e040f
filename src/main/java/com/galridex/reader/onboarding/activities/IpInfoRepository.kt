package com.galridex.reader.onboarding.activities

import android.content.Context
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository
import org.json.JSONObject

/**
 * The sign-in screens' view of the server's IP lookup: one screen at a time listens, and the
 * answer goes to it unless it has detached in the meantime.
 */
class IpInfoRepository private constructor() {

    /** A screen hears the answer it wants; either one it ignores by default. */
    interface IpInfoCallback {
        fun onIpInfoReceived(ipInfoJson: JSONObject) {}
        fun onIpInfoReceived(ipAddress: String?) {}
    }

    private var callback: IpInfoCallback? = null

    /** Asks for this device's IP info; the listener gets the JSON, or no address on failure. */
    fun getIpInfoJson(listener: IpInfoCallback) {
        callback = listener
        CategoryRepository.fetchIpInfo(object : CategoryRepository.IpInfoCallback {
            override fun onSuccess(ipInfoJson: JSONObject) {
                callback?.onIpInfoReceived(ipInfoJson)
            }

            override fun onError(error: ErrorDetails?) {
                callback?.onIpInfoReceived(null as String?)
            }
        })
    }

    fun removeIpInfoCallback() {
        callback = null
    }

    companion object {
        private val instance = IpInfoRepository()

        @JvmStatic
        fun getInstance(context: Context? = null): IpInfoRepository = instance
    }
}
