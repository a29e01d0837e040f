/*
 * Fetches one live class's details for a course and item inside viewModelScope and reports the
 * outcome through two LiveData values: the response body on success, or a failure flag that only
 * an API error sets to true and nothing here clears.
 */
package app.catalog

import network.RetrofitClient
import com.galridex.reader.models.LiveClassResponse
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.launch

class LiveClassViewModel(application: Application) : AndroidViewModel(application) {

    private val _loadFailed = MutableLiveData(false)
    val loadFailedLiveData: LiveData<Boolean> = _loadFailed

    private val _liveClassDetail = MutableLiveData<LiveClassResponse?>()
    val detailLiveData: LiveData<LiveClassResponse?> = _liveClassDetail

    fun fetchLiveClassDetail(courseId: String, itemId: String) {
        viewModelScope.launch {
            // A new service proxy is built from the shared Retrofit instance on every call.
            val apiService =
                RetrofitClient.retrofit.create(ApiInterface::class.java)

            when (val response = apiService.fetchLiveClassDetail(courseId, itemId)) {
                is NetworkResponse.SuccessResponse -> {
                    // A null body makes the !! throw inside the coroutine.
                    _liveClassDetail.value = response.body!!
                }

                is NetworkResponse.ApiErrorResponse -> {
                    _loadFailed.value = true
                }
            }
        }
    }
}
