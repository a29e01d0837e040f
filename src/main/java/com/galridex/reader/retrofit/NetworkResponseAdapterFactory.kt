package com.galridex.reader.retrofit

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts the suspend methods that return NetworkResponse<T, E> through NetworkResponseCall, so an
 * HTTP error or a failed call arrives as an ApiErrorResponse instead of an exception.
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != NetworkResponse::class.java || responseType !is ParameterizedType) return null
        val successType = getParameterUpperBound(0, responseType)
        val errorConverter = retrofit.nextResponseBodyConverter<ErrorBody>(null, ErrorBody::class.java, annotations)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = successType
            override fun adapt(call: Call<Any>): Call<Any> = NetworkResponseCall(call, errorConverter)
        }
    }
}
