/*
 * Loads the detail of one live class, identified by course and item id, and publishes the response
 * body to detail on success or sets error to true on an API error.
 */
package app.catalog

import network.RetrofitClient
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.launch

class LiveClassViewModel2(application: Application) : AndroidViewModel(application) {

    private val _detail = MutableLiveData<Any>()
    val detail: LiveData<Any> get() = _detail

    private val _error = MutableLiveData<Boolean>(false)
    val error: LiveData<Boolean> get() = _error

    /**
     * Calls are not cancelled or deduplicated, so overlapping loads each write detail when they
     * finish; a success does not reset error.
     */
    fun loadLiveClass(courseId: String, itemId: String) {
        viewModelScope.launch {
            val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)
            when (val response = apiInterface.fetchLiveClassDetail(courseId, itemId)) {
                is NetworkResponse.ApiErrorResponse -> {
                    _error.value = true
                }

                is NetworkResponse.SuccessResponse -> {
                    _detail.value = response.body!!
                }
            }
        }
    }
}
