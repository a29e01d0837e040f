/*
 * Fetches the notes for a live session through the API, then hands the returned PDF link to the
 * system DownloadManager, tracking progress in a private state flow. fetchNotes sets the state to
 * Downloading. On success it sets Completed and calls downloadAfterDelay, which waits two seconds
 * and then calls enqueueDownload to build and submit the request. updateStatus is called on its
 * own with a download id. It reads that download's status back from DownloadManager and maps it
 * onto the same state. enqueueDownload and updateStatus each look up the DownloadManager service
 * and store it in a shared field.
 */
package app.catalog

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import network.RetrofitClient
import com.galridex.reader.home.livesessions.DownloadLiveNotesResult
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import app.livesessions.ui.DownloadLiveNotesUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NotesDownloadViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts as Idle and is written by fetchNotes and updateStatus.
     */
    private val notesDownloadUIState = MutableStateFlow<DownloadNotesState>(DownloadNotesState.Idle)
    /**
     * Stays -1 until enqueueDownload stores the id DownloadManager returns; each later enqueue
     * overwrites it.
     */
    private var downloadId = -1L
    private var downloadManager: DownloadManager? = null

    fun updateStatus(context: Context, id: Long) {
        val query = DownloadManager.Query().setFilterById(id)
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor when the block ends, including on the early return below.
        downloadManager?.query(query)?.use { cursor ->
            if (cursor.count == 0) {
                notesDownloadUIState.value = DownloadNotesState.Failed
                downloadManager?.remove(id)
                return
            }
            cursor.moveToFirst()
            // Pending, paused and any other status map to Idle, so a paused download shows Idle
            // rather than Downloading.
            notesDownloadUIState.value = when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_RUNNING -> DownloadNotesState.Downloading
                DownloadManager.STATUS_SUCCESSFUL -> DownloadNotesState.Completed
                DownloadManager.STATUS_FAILED -> DownloadNotesState.Failed
                else -> DownloadNotesState.Idle
            }
        }
    }

    fun enqueueDownload(context: Context, url: String, title: String, itemId: String) {
        // An empty url enqueues nothing and leaves downloadId and the state as they were.
        if(url.isEmpty()) {
            return
        }
        val request = DownloadManager.Request(Uri.parse(url))
        request.setMimeType("application/pdf")
            .setDescription("description")
            .setTitle(title)
        request.allowScanningByMediaScanner()
        // Either Wi-Fi or mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file name is itemId followed by "notes.pdf": itemId "42" gives "42notes.pdf" in the
        // public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${itemId}notes.pdf")
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager?.let { downloadId = it.enqueue(request) }
    }

    fun fetchNotes(sessionId : String?, videoId : String) {
        viewModelScope.launch {
            // Set before the API call, so Downloading covers the network request; Completed is
            // then set when the response arrives, before the file is enqueued.
            notesDownloadUIState.value =  DownloadNotesState.Downloading
            val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)
            when(val response = apiInterface.downloadLiveVideoNotes(videoId, sessionId)){
                is NetworkResponse.SuccessResponse -> {
                    notesDownloadUIState.value =  DownloadNotesState.Completed
                    DownloadLiveNotesUiState(downloadNotesResult = DownloadLiveNotesResult.LiveSessionNote(noteData = response.body!!))
                    // The videoId is passed as the itemId, so the saved file name starts with the
                    // videoId.
                    downloadAfterDelay(getApplication(), response.body.pdfUrl, "notes", videoId)
                }
                is NetworkResponse.ApiErrorResponse -> {
                    notesDownloadUIState.value =  DownloadNotesState.Failed
                }
            }
        }
    }

    fun downloadAfterDelay(context: Context, url: String, title: String, itemId: String) {
        // Runs on the IO dispatcher; delay suspends the coroutine for two seconds without blocking
        // a thread, then enqueues with the application context from fetchNotes.
        viewModelScope.launch(Dispatchers.IO) {
            delay(2000L)
            enqueueDownload(context, url, title, itemId)
        }
    }

}
