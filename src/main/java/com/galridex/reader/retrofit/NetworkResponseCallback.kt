/*
 * Turns each raw Retrofit outcome into a successful Response whose body is a NetworkResponse, so
 * the caller's onResponse receives both results and failures. HTTP replies arrive in onResponse:
 * 2xx bodies become SuccessResponse, and other replies become ApiErrorResponse with the parsed
 * error body and the HTTP status. Thrown failures arrive in onFailure and become ApiErrorResponse
 * with an ErrorCategory code chosen from the exception's type and message. responseCall supplies
 * the log tag, the error parser and the call object passed back to the caller.
 */
package com.galridex.reader.retrofit

import AppResources.StringRes
import errorcodes.ErrorCodes.ErrorCategory
import android.util.Log
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppUtils
import java.io.IOException
import java.net.ConnectException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkResponseCallback(
    val callback: Callback<Any>,
    val responseCall: NetworkResponseCall
) : Callback<Any> {

    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        Log.d(responseCall.tag, "onFailure: ${throwable.message}")
        // This check runs before any type check and ignores case. A message containing Gson's
        // lenient-parsing hint, as thrown for a malformed JSON reply, gives the session-expired
        // message with the generic code. The return then skips every other branch.
        if (throwable.message?.contains("Use JsonReader.setLenient(true)", true) == true) {
            callback.onResponse(
                this.responseCall, Response.success(
                    NetworkResponse.ApiErrorResponse<Any>(
                        ErrorBody(
                            message = "Session expired, please login again",
                        ),
                        ErrorCategory.genericErrorCode()
                    )
                )
            )
            return
        }
        // A ConnectException counts as no internet only when the device also reports no network.
        // Otherwise it falls to the IOException branch, since ConnectException is an IOException,
        // and gets the I/O error code.
        if (throwable is ConnectException && !AppUtils.isNetworkAvailable(ApplicationLevel.getInstance())) {
            callback.onResponse(
                this.responseCall, Response.success(
                    NetworkResponse.ApiErrorResponse<Any>(
                        ErrorBody(
                            message = ApplicationLevel.getInstance().getLocalizedString(
                                StringRes.no_internet_connection2,
                                "no_internet_connection2"
                            )
                        ),
                        ErrorCategory.noInternetCode()
                    )
                )
            )

        } else if (throwable is IOException) {
            if (throwable.message?.contains("Use JsonReader.setLenient(true)", false) == true) {
                callback.onResponse(
                    this.responseCall, Response.success(
                        NetworkResponse.ApiErrorResponse<Any>(
                            ErrorBody(
                                message = "Session timed out, Please login again."
                            ),
                            ErrorCategory.sessionTimeoutCode()
                        )
                    )
                )

            } else
                callback.onResponse(
                    this.responseCall, Response.success(
                        NetworkResponse.ApiErrorResponse<Any>(
                            ErrorBody(
                                message = throwable.message.toString()
                            ),
                            ErrorCategory.ioErrorCode()
                        )
                    )
                )
        } else {
            // Any non-I/O throwable, such as a runtime exception, gets the generic code. A null
            // message becomes the text "null" through toString().
            callback.onResponse(
                this.responseCall, Response.success(
                    NetworkResponse.ApiErrorResponse<Any>(
                        ErrorBody(
                            message = throwable.message.toString()
                        ),
                        ErrorCategory.genericErrorCode()
                    )
                )
            )

        }


    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {

        val body = response.body()
        response.code()
        response.errorBody()
        // isSuccessful means a status from 200 to 299. A reply with no body, such as 204, still
        // gives a SuccessResponse, with a null body.
        if (response.isSuccessful) {
            this.callback.onResponse(this.responseCall, retrofit2.Response.success(
                NetworkResponse.SuccessResponse(
                    body
                )
            ))
        }else{
            // The error body is consumed by parseErrorBody, and the code is the HTTP status. For
            // example, a 404 with {"message":"Not found"} gives ApiErrorResponse with message "Not
            // found" and code 404.
            this.callback.onResponse(
                this.responseCall,
                retrofit2.Response.success(NetworkResponse.ApiErrorResponse<Any>(
                    responseCall.parseErrorBody(response), // Use the safe parsing method
                    response.code()
                ))
            )
        }

    }

}
