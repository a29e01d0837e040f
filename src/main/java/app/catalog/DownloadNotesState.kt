package app.catalog

/**
 * Where the download of a class's notes stands. A failed download can be started again, so it
 * counts as available; a completed one counts as downloaded.
 */
sealed class DownloadNotesState {
    object Idle : DownloadNotesState()
    open class Available : DownloadNotesState()
    object Downloading : DownloadNotesState()
    open class Downloaded : DownloadNotesState()
    object Completed : Downloaded()
    object Failed : Available()
}
