/*
 * Holds an error payload that Gson maps by JSON key, filled from failed HTTP replies or built from
 * thrown request failures.
 */
package com.galridex.reader.retrofit

import com.google.gson.annotations.SerializedName

data class ErrorBody(
    @SerializedName("status") private val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("errorCode") val errorCode: Int? = null,
    @SerializedName("type") val type: String? = null
)
