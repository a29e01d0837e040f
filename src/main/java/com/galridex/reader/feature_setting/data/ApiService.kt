package com.galridex.reader.feature_setting.data

import com.galridex.reader.feature_setting.model.ChangePasswordApiResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    /**
     * Retrofit fills {userId} from the argument. A null userId, the default, makes the call throw
     * before sending. The passwords travel as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("users/{userId}/changePassword")
    suspend fun changePassword(@Path("userId") userId: String? = null, @FieldMap options: Map<String, String>?): NetworkResponse<ChangePasswordApiResponse, ErrorDetails>
}
