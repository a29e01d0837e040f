/*
 * Wraps a Retrofit call so that every outcome reaches the caller as a successful Response carrying
 * a NetworkResponse. enqueue gives the delegate a NetworkResponseCallback that holds this wrapper,
 * and that callback uses tag for logging and parseErrorBody for non-2xx replies. Cancellation,
 * executed state, request and timeout queries go straight to the delegate. Synchronous execute is
 * refused, so callers must use enqueue.
 */
package com.galridex.reader.retrofit

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

class NetworkResponseCall internal constructor(
    private val delegate: Call<Any>,
    private val errorConverter: Converter<ResponseBody, ErrorBody>
) : Call<Any> {




    /**
     * Clones the delegate as well, because a Retrofit call can be run once, so the copy can be
     * enqueued on its own while keeping the same converter.
     */
    override fun clone(): NetworkResponseCall {
        return NetworkResponseCall(delegate.clone(), errorConverter)
    }

     val tag = "NetworkResponse"
     /**
      * Reads the error body as a string once. A body shaped like {"error":{...}} is unwrapped to
      * the inner object, and any other JSON is mapped whole. For example, {"error":{"message":"Bad
      * token","errorCode":401}} gives message "Bad token" and errorCode 401.
      */
     fun parseErrorBody(response: Response<*>): ErrorBody? {
         response.errorBody()?.string()?.let { errorString ->
             if (errorString.isNotEmpty()) {

                 // Try to parse it as JSON
                 try {

                     val gson = Gson()
                     val jsonElement = JsonParser.parseString(errorString)


                     // Check if it's in the expected format
                     val errorJson = if (jsonElement.isJsonObject && jsonElement.asJsonObject.has("error")) {
                         jsonElement.asJsonObject.getAsJsonObject("error")
                     } else {

                         jsonElement
                     }

                     return gson.fromJson(errorJson, ErrorBody::class.java)
                 } catch (e: Exception) {
                     // When parsing or mapping throws, the raw text becomes the message and the
                     // HTTP status becomes errorCode.
                     Log.d(tag, "Error parsing error body: ${e.message}")
                     // If not valid JSON, create a simple error body with the raw string
                     return ErrorBody(message = errorString, errorCode = response.code())
                 }
             }
         }
         // Reached when there is no error body or its text is empty. The status code is still
         // kept.
         return ErrorBody(message = "Unknown error", errorCode = response.code())
    }




    override fun cancel() {
        this.delegate.cancel()
    }

    override fun enqueue(callback: Callback<Any>) {
        this.delegate.enqueue(
            NetworkResponseCallback(
                callback,
                this
            )
        )
    }

    override fun execute(): Response<Any> {
        throw UnsupportedOperationException("NetworkResponseCall doesn't support execute")
    }

    override fun isCanceled(): Boolean {
        return this.delegate.isCanceled
    }

    override fun isExecuted(): Boolean {
        return this.delegate.isExecuted
    }

    override fun request(): Request {
        return this.delegate.request()
    }

    override fun timeout(): Timeout {
        return this.delegate.timeout()
    }
}
