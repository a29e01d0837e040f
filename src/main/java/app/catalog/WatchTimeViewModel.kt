package app.catalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import network.RetrofitClient

/**
 * Watch time of the course being played. Each progress report goes to the server, which answers
 * with the minutes watched, the course's watch limit in minutes (0: none), the minute from which
 * the limit is shown as near, and the seconds of access left (absent: unknown).
 */
class WatchTimeViewModel : ViewModel() {
    private val watchedDuration = MutableLiveData(0.0)
    private val maxWatchDuration = MutableLiveData(0.0)
    private val warningThreshold = MutableLiveData(0.0)
    private val remainingCourseTime = MutableLiveData<Int?>()

    fun getWatchedDuration(): LiveData<Double> = watchedDuration
    fun getMaxWatchDuration(): LiveData<Double> = maxWatchDuration
    fun warningThreshold(): LiveData<Double> = warningThreshold
    fun getRemainingCourseTime(): LiveData<Int?> = remainingCourseTime

    /** The values the course list sent with the item, until the first report answers. */
    fun setWatchTime(maxWatch: Double, warningAt: Double, watched: Double) {
        maxWatchDuration.value = maxWatch
        warningThreshold.value = warningAt
        watchedDuration.value = watched
    }

    /** Reports watched seconds and the position (both in seconds) without waiting for the answer. */
    fun updateWatchTime(courseId: String, itemId: String, watchedSeconds: String, position: String) {
        viewModelScope.launch { saveVideoProgress(courseId, itemId, watchedSeconds, position, position.toLong()) }
    }

    suspend fun saveVideoProgress(courseId: String, itemId: String, watchedSeconds: String, position: String, currentPosition: Long) {
        val request = mapOf("itemId" to itemId, "time" to watchedSeconds, "position" to position,
            "currentPosition" to currentPosition.toString(), "apiVersion" to "2")
        val response = RetrofitClient.retrofit.create(ApiInterface::class.java).updateTime(courseId, request)
        val body = (response as? NetworkResponse.SuccessResponse)?.body as? Map<*, *> ?: return
        (body["watchedDuration"] as? Number)?.let { watchedDuration.postValue(it.toDouble()) }
        (body["maxWatchDuration"] as? Number)?.let { maxWatchDuration.postValue(it.toDouble()) }
        (body["warningThreshold"] as? Number)?.let { warningThreshold.postValue(it.toDouble()) }
        remainingCourseTime.postValue((body["remainingTime"] as? Number)?.toInt())
    }
}
