package com.galridex.reader.feature_setting.data

import com.galridex.reader.feature_setting.model.ChangePasswordApiResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ApiService {

    /**
     * Retrofit fills {userId} from the argument. A null userId, the default, makes the call throw
     * before sending.
     */
    @POST("users/{userId}/changePassword")
    suspend fun changePassword(@Path("userId") userId: String? = null, @QueryMap options: Map<String, String>?): NetworkResponse<ChangePasswordApiResponse, ErrorDetails>
}
