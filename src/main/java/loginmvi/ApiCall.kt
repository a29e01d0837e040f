package loginmvi

import api.ApiResponse
import com.galridex.reader.retrofit.ErrorBody
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Runs an ApiClient call off the main thread and answers on this scope's thread: the body of a
 * 200, else the server's error (its body, message and status) or "Network error".
 */
fun CoroutineScope.apiCall(call: () -> ApiResponse, success: (String) -> Unit, failure: (ErrorDetails) -> Unit) {
    launch {
        val result = withContext(Dispatchers.IO) {
            try {
                call()
            } catch (e: Exception) {
                null
            }
        }
        when {
            result == null -> failure(ErrorDetails("Network error"))
            result.statusCode == 200 -> success(result.body)
            else -> failure(ErrorDetails(NetworkResponse.ApiErrorResponse<Any>(errorBody(result.body), result.statusCode)))
        }
    }
}

private fun errorBody(body: String?): ErrorBody? =
    try {
        Gson().fromJson(body, ErrorBody::class.java)
    } catch (e: Exception) {
        null
    }

/** A JSON body as the form fields ApiClient posts (nested values as their JSON text). */
fun JSONObject.toParams(): Map<String, String> =
    keys().asSequence().map { it as String }.associateWith { optString(it) }
