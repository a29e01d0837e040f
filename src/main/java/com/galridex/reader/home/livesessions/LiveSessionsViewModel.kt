package com.galridex.reader.home.livesessions

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.catalog.NotesDownloadViewModel
import app.livesessions.ui.LiveSessionsViewState
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.mvi.BaseViewModel
import kotlinx.coroutines.launch

/** The live session landing page's model: loads the session's meta and downloads its notes. */
class LiveSessionsViewModel : BaseViewModel<LiveSessionsViewState, LiveSessionMetaRequest>() {

    private val notes = NotesDownloadViewModel(ApplicationLevel.getInstance())

    override fun processIntent(event: LiveSessionMetaRequest) {
        when (event) {
            is LiveSessionMetaRequest.GetLiveSessionMetaById -> viewModelScope.launch {
                mutableViewState.value = LiveSessionsViewState(LiveSessionResult.Loading)
                val result = try {
                    val data = LiveSessionMetaRepository.fetchLiveSessionMeta(event).body()?.data
                    if (data != null) LiveSessionResult.Success(data) else LiveSessionResult.Error(null)
                } catch (e: Exception) {
                    LiveSessionResult.Error(e.message)
                }
                mutableViewState.value = LiveSessionsViewState(result)
            }
        }
    }

    fun downloadWhiteboardPdf(sessionId: String?, itemId: String) = notes.fetchNotes(sessionId, itemId)

    fun onDownloadComplete(context: Context, id: Long) = notes.updateStatus(context, id)
}
