package com.galridex.reader.home.livesessions

import com.galridex.reader.models.LiveSessionNotes

/** Outcome of asking the server for a live session's notes. */
sealed class DownloadLiveNotesResult {
    data class LiveSessionNote(val noteData: LiveSessionNotes) : DownloadLiveNotesResult()
}
