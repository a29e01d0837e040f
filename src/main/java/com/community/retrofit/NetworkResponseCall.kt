/*
 * Wraps a Retrofit call so that every asynchronous result reaches the caller as a successful
 * Response that holds a NetworkResponse. enqueue hands the delegate an EnqueueCallback. That
 * callback turns 2xx responses into Success with the raw body, other HTTP codes into ApiError with
 * a body parsed by parseErrorBody, and transport failures into ApiError with a code from
 * CommunityErrorCodes. The other Call methods forward to the delegate, and execute throws, so
 * results arrive only through enqueue.
 */
package com.community.retrofit

import android.util.Log
import api2.CommunityErrorCodes
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import com.galridex.reader.retrofit.ErrorBody
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

class NetworkResponseCall(
    private val delegate: Call<Any?>,
    private val errorConverter: Converter<*,*>
) : Call<Any?> {
    val TAG: String = "NetworkResponse"
    override fun enqueue(callback: Callback<Any?>) {
        // Delegate and transform the response
        delegate.enqueue(EnqueueCallback(callback, this))
    }

    /**
     * A Retrofit call can run only once, so the clone wraps a fresh clone of the delegate.
     */
    override fun clone(): NetworkResponseCall {
        return NetworkResponseCall(delegate.clone(), errorConverter)
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun execute(): Response<Any?> {
        throw UnsupportedOperationException("NetworkResponseCall doesn't support execute")
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    fun parseErrorBody(response: Response<*>): ErrorBody? {
        // Reads the error body as text; the result is null when the response has no error body.
        val string = response.errorBody()?.string()
        // A null or empty body gives a null ErrorBody without parsing, and malformed JSON is
        // logged and also gives null.
        if (!string.isNullOrEmpty()) {
            return try {
                Gson().fromJson(JsonParser().parse(string), ErrorBody::class.java)
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                null
            }
        }
        return null
    }

    private class EnqueueCallback(
        private val callback: Callback<Any?>,
        private val networkCall: NetworkResponseCall
    ) : Callback<Any?> {

        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            val body = response.body()
            val code = response.code()
            val error = response.errorBody()
            // Both branches call onResponse with Response.success, so the caller's onFailure is
            // never invoked and it must check which NetworkResponse subtype it got.
            if (response.isSuccessful) {
                callback.onResponse(
                    this.networkCall,
                    Response.success(NetworkResponse.Success(body))
                )
            } else {
                callback.onResponse(
                    this.networkCall,
                    Response.success(NetworkResponse.ApiError(networkCall.parseErrorBody(response), code))
                )
            }
        }
        override fun onFailure(call: Call<Any?>, throwable: Throwable) {
            Log.d(networkCall.TAG,"onFailure: "+throwable.message)
            // An IOException, such as a network error, maps to the I/O error code, and any other
            // throwable maps to the unknown code. In both cases the message text goes into the
            // ErrorBody, and a null message becomes the text "null".
            if (throwable is IOException) {
                callback.onResponse(
                    this.networkCall,
                    Response.success(NetworkResponse.ApiError(ErrorBody(null,throwable.message.toString(),null,null), CommunityErrorCodes.ioErrorCode()))
                )
            }else{
                callback.onResponse(
                    this.networkCall,
                    Response.success(NetworkResponse.ApiError(ErrorBody(null,throwable.message.toString(),null,null), CommunityErrorCodes.unknownErrorCode()))
                )
            }
        }
    }
}
