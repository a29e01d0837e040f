/*
 * Keeps two private MutableLiveData and exposes them only as read-only LiveData through the
 * getters. Each requestScenesUrl call posts to exactly one of them, the address or an error text,
 * from a background thread.
 */
package homescreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import org.json.JSONObject
import kotlin.concurrent.thread

/** Home's model: fetches the address of the organisation's community space ("scenes"), or why it failed. */
class HomeViewModel : ViewModel() {

    private val scenesUrl = MutableLiveData<String>()
    private val scenesError = MutableLiveData<String>()

    fun getScenesUrl(): LiveData<String> = scenesUrl

    fun getScenesError(): LiveData<String> = scenesError

    /** GET scenes/url answers {"url": ...}. */
    fun requestScenesUrl() {
        // A plain new thread keeps the blocking ApiClient call off the main thread. For that
        // reason results go out with postValue rather than setValue.
        thread {
            try {
                val response = ApiClient.get("scenes/url", HashMap<String, String>())
                if (response.statusCode == 200) {
                    // optString returns an empty string instead of throwing when "url" is absent,
                    // so a 200 without it still counts as success.
                    scenesUrl.postValue(JSONObject(response.body).optString("url"))
                } else {
                    scenesError.postValue(response.body)
                }
            } catch (e: Exception) {
                // Any exception lands here, including a 200 body that is not JSON. The posted
                // message may be null.
                scenesError.postValue(e.message)
            }
        }
    }
}
