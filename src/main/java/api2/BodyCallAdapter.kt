/*
 * Makes Retrofit decode bodies as successType and wraps each call in NetworkResponseCall with the
 * error-body converter.
 */
package api2

import com.community.retrofit.NetworkResponseCall
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

class BodyCallAdapter(
    private val successType: Type,
    private val errorBodyConverter: Converter<ResponseBody, *>
) : CallAdapter<Any?, Call<Any?>> {
    override fun responseType(): Type {
        return successType
    }

    override fun adapt(call: Call<Any?>): Call<Any?> {
        return NetworkResponseCall(call, errorBodyConverter)
    }
}
