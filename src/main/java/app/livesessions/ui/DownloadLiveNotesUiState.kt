/*
 * Holds the live-notes download result for the UI, which may be null.
 */
package app.livesessions.ui

import com.galridex.reader.home.livesessions.DownloadLiveNotesResult

data class DownloadLiveNotesUiState(
    val downloadNotesResult: DownloadLiveNotesResult?
)
