/*
 * Turns Retrofit's callback into onSuccess and onError hooks for subclasses. When retryOnFailure
 * is set, a failed call can be retried up to three times on a fresh clone. Non-2xx responses and
 * exceptions raised while handling a response are reported through onError as an ApiError.
 */
package api2

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.community.retrofit.ApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNUSED_FUNCTION", "UNUSED_ANONYMOUS_PARAMETER")
abstract class BaseCallback(
    private val activity: Activity? = null,
    private val retryOnFailure: Boolean = false
) : Callback<Any> {

    companion object {
        private val TAG: String = BaseCallback::class.java.name
    }

    private var retryCount: Int = 0

    abstract fun onSuccess(resp: Response<*>?)
    abstract fun onError(apiError: ApiError?)

    private fun onHttpError(code: Int, resp: Response<Any>) {
    }

    private fun handleSuccess(resp: Response<Any>) {
        onSuccess(resp)
    }

    private fun cloneAndEnqueue(call: Call<Any>) {
        call.clone().enqueue(this)
    }

    fun readErrorBody(response: Response<Any>): String? {
        val errorBody = response.errorBody()
        return errorBody?.string()
    }

    override fun onFailure(
        call: Call<Any>,
        throwable: Throwable,
    ) {
        Log.d(TAG, "onFailure: ${throwable.message}")
        // The post-increment compares the old count, so failures at counts 0, 1 and 2 retry, and
        // the fourth failure reaches onError. The clone is needed because a Call runs only once.
        // Handler() binds to the calling thread's Looper.
        if (retryOnFailure && retryCount++ < 3) {
            Log.v(TAG, "Retrying... ($retryCount out of 3)")
            Handler().postDelayed({ cloneAndEnqueue(call) }, 1000)
            return
        }
        val apiError = ApiError()
        apiError.setMessage(throwable.message)
        onError(apiError)
    }

    @Suppress("KotlinConstantConditions")
    override fun onResponse(
        call: Call<Any>,
        resp: Response<Any>,
    ) {
        try {
            if (resp.isSuccessful) {
                handleSuccess(resp)
            } else {
                val apiError = ApiError()
                apiError.setCode(resp.code())
                // errorBody can be read only once, so the same response must not be passed to
                // readErrorBody again.
                apiError.setMessage(readErrorBody(resp))
                onHttpError(resp.code(), resp)
                onError(apiError)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(ApiError())
        }
    }
}
