/*
 * Gives the settings feature a suspend call for changing a user's password. It builds the Retrofit
 * service once and runs each request on the IO dispatcher.
 */
package com.galridex.reader.feature_setting.data

import com.galridex.reader.feature_setting.model.ChangePasswordApiResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class SettingRepository(private val retrofit: Retrofit) {

    /**
     * Created once when the repository is built and reused for every call.
     */
    private val apiService = retrofit.create(ApiService::class.java)

    suspend fun changePassword(userId: String?, options: Map<String, String>?): NetworkResponse<ChangePasswordApiResponse, ErrorDetails> {
        // The network response is returned unchanged, whether success or error.
        return withContext(Dispatchers.IO) {
            apiService.changePassword(userId, options)
        }
    }
}
