/*
 * Holds the state of a live class screen: the current poll and the participant's chosen answers,
 * the class detail, the mic, camera and call flags reported by the meeting screen, and the
 * download of a session's PDF notes. UI code pushes events in through the set, mark and notify
 * methods and observes read-only LiveData views of private mutable fields, while download progress
 * is exposed as a StateFlow. Notes go from downloadLiveNotes, which asks the API for the PDF link,
 * through downloadNotesAfterDelay to startNotesDownload, which hands the file to the system
 * DownloadManager. updateDownloadStatus later maps that download's status into the same flow.
 * setPollDetail and setPollStats must both have run before updatePollStatus judges an answer, and
 * resetPoll clears the poll state for the next poll.
 */
package app.catalog

import network.RetrofitClient
import livedata.BooleanLiveData
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livesessions.ui.DownloadLiveNotesUiState
import com.galridex.reader.home.livesessions.DownloadLiveNotesResult
import com.galridex.reader.models.LeaderBoardDetail
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import com.galridex.reader.utility.PollState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class LivePollViewModel(application: Application) : AndroidViewModel(application) {
    private val _resultVisible = MutableLiveData(false)
    val resultVisible: LiveData<Boolean> = _resultVisible

    private val _loadError = MutableLiveData(false)
    val loadError: LiveData<Boolean> = _loadError

    private val _pollDetail = MutableLiveData<PollDetail?>()
    val pollDetail: LiveData<PollDetail?> = _pollDetail

    private val _pollStats = MutableLiveData<PollAnswerStats?>()
    val pollStats: LiveData<PollAnswerStats?> = _pollStats

    private val _leaderBoardDetail = MutableLiveData<LeaderBoardDetail?>()
    val leaderBoardDetail: LiveData<LeaderBoardDetail?> = _leaderBoardDetail

    private val pollFinished = MutableLiveData<Boolean>()

    private val liveClassDetail = MutableLiveData<Any?>()
    val liveClassDetailLive: LiveData<Any?> = liveClassDetail

    private val _notesReady = MutableLiveData(false)

    private val _pollTimeUpdated = MutableLiveData(false)

    private val _pollStatus = MutableLiveData(PollState.NO_POLL.value)
    val pollStatus: LiveData<String> = _pollStatus

    private val _pollEnded = MutableLiveData(false)
    val pollEnded: LiveData<Boolean> = _pollEnded

    val notesReady: LiveData<Boolean> = _notesReady

    /**
     * Holds -1 until startNotesDownload enqueues a request, then the id of the latest enqueued
     * download, replacing any earlier one.
     */
    private var downloadId: Long = -1

    private var downloadManager: DownloadManager? = null

    val pollTimeUpdated: LiveData<Boolean> = _pollTimeUpdated

    /**
     * Keeps answers in the order added, and duplicates are allowed because addAnswer does not
     * check for them.
     */
    private val _selectedAnswers = mutableListOf<String>()

    private val _leaderboardVisible = BooleanLiveData()
    val leaderboardVisible: LiveData<Boolean> = _leaderboardVisible

    private val _submitEnabled = BooleanLiveData()
    val submitEnabled: LiveData<Boolean> = _submitEnabled

    private val _downloadState = MutableStateFlow<DownloadNotesState>(DownloadNotesState.Idle)

    private val _notesAvailable = BooleanLiveData()
    val notesAvailable: LiveData<Boolean> = _notesAvailable

    private val timeRemaining = MutableLiveData(0L)

    private val _pollOpen = BooleanLiveData()
    val pollOpen: LiveData<Boolean> = _pollOpen

    /**
     * Returns the same backing list typed as read-only, so later add and remove calls show through
     * it.
     */
    val selectedAnswers: List<String>
        get() = _selectedAnswers

    val downloadStateFlow: StateFlow<DownloadNotesState> = _downloadState.asStateFlow()

    /**
     * Throws if poll stats or their correct answers are null. Otherwise it matches as a set of
     * equal size: selected [A, B] against correct [B, A] gives 2 == 2 and containsAll true.
     * Selected [A, A] against correct [A] fails because the sizes differ.
     */
    private fun isAnswerCorrect(): Boolean {
        return if (_selectedAnswers.size == _pollStats.value!!.correctAnswers!!.size) {
            _selectedAnswers.containsAll(_pollStats.value!!.correctAnswers!!)
        } else {
            false
        }
    }

    /**
     * Reads the status of the download whose id is passed in, not the one stored in the field, and
     * writes the matching DownloadNotesState.
     */
    fun updateDownloadStatus(
        context: Context,
        downloadId: Long
    ) {
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.query(query)?.use { cursor ->
            if (cursor.count == 0) {
                _downloadState.value = DownloadNotesState.Failed
                downloadManager?.remove(downloadId)
                return
            }

            cursor.moveToFirst()
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

            // Statuses other than running, successful and failed, such as pending or paused, map
            // to Idle.
            _downloadState.value = when (status) {
                DownloadManager.STATUS_RUNNING -> DownloadNotesState.Downloading
                DownloadManager.STATUS_SUCCESSFUL -> DownloadNotesState.Completed
                DownloadManager.STATUS_FAILED -> DownloadNotesState.Failed
                else -> DownloadNotesState.Idle
            }
        }
    }

    /**
     * Does nothing until a poll detail is set. The time check comes first, so a correct answer
     * still gives TIME_UP once now reaches endEpoch; with endEpoch 1000 and now 1000, >= selects
     * TIME_UP. Only before that does it read the stats through isAnswerCorrect.
     */
    fun updatePollStatus() {
        if (_pollDetail.value != null) {
            val status = if (System.currentTimeMillis() >= _pollDetail.value!!.endEpoch) {
                PollState.TIME_UP.value
            } else if (isAnswerCorrect()) {
                PollState.CORRECT.value
            } else PollState.INCORRECT.value

            _pollStatus.value = status
        }
    }


    fun startNotesDownload(
        context: Context,
        url: String,
        title: String,
        itemId: String
    ) {
        // An empty URL returns without enqueuing anything and without touching the download state.
        if (url.isEmpty()) {
            return
        }

        val downloadRequestRef: DownloadManager.Request
        val uri = Uri.parse(url)
        downloadRequestRef = DownloadManager.Request(uri)

        downloadRequestRef.setMimeType("application/pdf")
        downloadRequestRef.setDescription("description").setTitle(title)
        downloadRequestRef.allowScanningByMediaScanner()
        // The download may use mobile data or Wi-Fi, and its system notification stays visible
        // during the download and after it completes.
        downloadRequestRef.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        downloadRequestRef.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // The file name is the item id followed directly by "notes.pdf", so item "42" is saved as
        // "42notes.pdf" in Downloads.
        downloadRequestRef.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "${itemId}notes.pdf"
        )


        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        downloadManager?.let {
            // Enqueuing returns the id that updateDownloadStatus needs later to look the download
            // up.
            downloadId = it.enqueue(downloadRequestRef)
        }
    }

    fun downloadLiveNotes(courseId: String? = null, videoId: String) {
        viewModelScope.launch {
            // The state is Downloading while the notes link is requested, before the file transfer
            // itself is scheduled.
            _downloadState.value = DownloadNotesState.Downloading

            val liveApiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)

            when (val networkResponse = liveApiInterface.downloadLiveVideoNotes(videoId, courseId)) {
                is NetworkResponse.SuccessResponse -> {
                    val liveNotesResult = DownloadLiveNotesResult.LiveSessionNote(
                        networkResponse.body!!
                    )
                    DownloadLiveNotesUiState(downloadNotesResult = liveNotesResult)
                    downloadNotesAfterDelay(
                        getApplication<Application>(),
                        networkResponse.body.pdfUrl,
                        "notes",
                        videoId
                    )
                    // Completed is set as soon as the delayed download is scheduled, not when the
                    // file arrives. A later updateDownloadStatus call can replace it with
                    // DownloadManager's own status.
                    _downloadState.value = DownloadNotesState.Completed
                }

                is NetworkResponse.ApiErrorResponse -> {
                    // On an API error the state becomes Failed.
                    _downloadState.value = DownloadNotesState.Failed
                }
            }
        }
    }

    fun loadLiveClassDetail(courseId: String, itemId: String) {
        viewModelScope.launch {
            val liveApiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)

            // On success the response body replaces the class detail, and a null body throws. On
            // an API error only loadError is raised, and nothing here sets it back to false.
            when (val liveClassResponse = liveApiInterface.fetchLiveClassDetail(courseId, itemId)) {
                is NetworkResponse.SuccessResponse -> {
                    liveClassDetail.value = liveClassResponse.body!!
                }

                is NetworkResponse.ApiErrorResponse -> {
                    _loadError.value = true
                }
            }
        }
    }

    fun notifyNotesAvailable() {
        _notesAvailable.value = true
    }

    fun notifyNotesReady() {
        _notesReady.value = true
    }

    fun removeAnswer(answer: String) {
        // remove drops only the first matching entry, so a duplicated answer needs one call per
        // copy.
        if (_selectedAnswers.contains(answer)) {
            _selectedAnswers.remove(answer)
        }
    }

    /**
     * Leaderboard and result visibility, pollOpen, submitEnabled, the leaderboard detail and the
     * remaining time are left as they were.
     */
    fun resetPoll() {
        _notesAvailable.value = false
        _notesReady.value = false
        _pollDetail.value = null
        _pollStats.value = null
        _pollStatus.value = PollState.NO_POLL.value
        _pollEnded.value = false
        _pollTimeUpdated.value = false
        // Reset poll state

        _selectedAnswers.clear()
    }

    fun addAnswer(answer: String) {
        // Appends without a duplicate check; adding the same answer twice makes the size
        // comparison in isAnswerCorrect fail.
        _selectedAnswers.add(answer)
    }

    fun setLeaderBoardDetail(leaderBoardDetails: LeaderBoardDetail) {
        _leaderBoardDetail.value = leaderBoardDetails
    }

    fun setResultVisible(isVisible: Boolean) {
        _resultVisible.value = isVisible
    }

    /** The poll whose answer stats show: the current poll once it has ended. */
    fun getIsCurrentPoll(): LiveData<Boolean> = pollEnded

    /** The poll's result and leaderboard show in place of its options. */
    fun getIsLeaderboardPoll(): LiveData<Boolean> = leaderboardVisible

    /** The poll card's primary button: shows the result and leaderboard. */
    fun onPrimaryButtonClick() {
        setLeaderboardVisible(true)
    }

    /** The poll card's secondary button, submit: the host sends the selected answers. */
    fun onSecondaryButtonClick() {
        setPollOpen(true)
    }

    fun setPollOpen(isOpen: Boolean) {
        _pollOpen.value = isOpen
    }

    fun setLeaderboardVisible(isVisible: Boolean) {
        _leaderboardVisible.value = isVisible
    }

    fun setPollStats(pollAnswerStats: PollAnswerStats) {
        _pollStats.value = pollAnswerStats
    }

    fun setPollDetail(poll: PollDetail) {
        // Receiving a poll replaces whatever status the previous one reached.
        _pollDetail.value = poll
        _pollStatus.value = PollState.POLL_RECEIVED.value
    }

    fun setTimeRemaining(time: Long) {
        timeRemaining.value = time
    }

    fun setSubmitEnabled(isEnabled: Boolean) {
        _submitEnabled.value = isEnabled
    }

    fun markPollEnded() {
        _pollEnded.value = true
    }

    // The local participant's mic and camera, and whether the meeting runs as a group call, as the
    // meeting screen reports them; the active-speaker screen shows them. Mic and camera changes
    // may come from the meeting's own threads, so they are posted.
    private val _micEnabled = BooleanLiveData()
    val micEnabled: LiveData<Boolean> = _micEnabled

    private val _cameraEnabled = BooleanLiveData()
    val cameraEnabled: LiveData<Boolean> = _cameraEnabled

    private val _groupCallMode = BooleanLiveData()
    val groupCallMode: LiveData<Boolean> = _groupCallMode

    // Read by the meeting screen before it applies the chat limits; false until a webinar is running.
    val webinarActive: LiveData<Boolean> = BooleanLiveData()

    fun setMicEnabled(enabled: Boolean) {
        _micEnabled.postValue(enabled)
    }

    fun setCameraEnabled(enabled: Boolean) {
        _cameraEnabled.postValue(enabled)
    }

    fun setGroupCallMode(groupCall: Boolean) {
        // Unlike mic and camera, this sets the value directly, so it must be called on the main
        // thread.
        _groupCallMode.value = groupCall
    }

    fun downloadNotesAfterDelay(
        context: Context,
        url: String,
        title: String,
        itemId: String
    ) {
        // Returns at once; the download starts on the IO dispatcher after 2000 ms. If the
        // ViewModel is cleared during the wait, the scope is cancelled and nothing is enqueued.
        viewModelScope.launch(Dispatchers.IO) {
            kotlinx.coroutines.delay(2_000)
            startNotesDownload(
                context,
                url,
                title,
                itemId
            )
        }
    }

    /**
     * Changes the existing PollDetail object in place, so pollDetail observers get no new value.
     * pollTimeUpdated signals the change instead, and updatePollStatus reads the new end time on
     * its next call. Without a poll this call does nothing.
     */
    fun updateEndEpoch(endEpoch: Long) {
        if (_pollDetail.value != null) {
            _pollDetail.value!!.endEpoch = endEpoch
            _pollTimeUpdated.value = true
        }
    }

    /**
     * Sends the time as a string along with apiVersion "2" and ignores both success and error
     * responses.
     */
    fun sendTimeUpdate(courseId: String, itemId: String, time: Int) {
        viewModelScope.launch {
            val req = HashMap<String, String>()
            req["itemId"] = itemId
            req["time"] = time.toString()
            req["apiVersion"] = "2"

            val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)
            when (apiInterface.updateTime(courseId, req)) {
                is NetworkResponse.SuccessResponse -> {
                }
                is NetworkResponse.ApiErrorResponse -> {
                }
            }
        }
    }

}
