package com.community.retrofit

import com.galridex.reader.retrofit.ErrorBody

/**
 * Both cases extend <Nothing, Nothing>, so they fit any T and U.
 */
sealed class NetworkResponse<out T : Any, out U : Any> {
    /**
     * Success response with body
     */
    data class Success(val body: Any?) : NetworkResponse<Nothing, Nothing>()
    /**
     * Failure response with body
     */
    data class ApiError(val body: ErrorBody?, val code: Int) :
        NetworkResponse<Nothing, Nothing>()
}
