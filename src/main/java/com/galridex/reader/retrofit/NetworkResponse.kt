package com.galridex.reader.retrofit

/**
 * Both variants are delivered through onResponse. ApiErrorResponse carries either an HTTP status or an
 * ErrorCategory code.
 */
sealed class NetworkResponse<out T : Any, out U : Any> {
    /**
     * Success response with body
     */
    public data class SuccessResponse<T : Any>(val body: T?) : NetworkResponse<T, Nothing>()

    /**
     * Failure response with body
     */
    public data class ApiErrorResponse<U : Any>(val body: ErrorBody?, val code: Int) :
        NetworkResponse<Nothing, U>()

}
