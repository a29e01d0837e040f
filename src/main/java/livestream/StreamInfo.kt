/*
 * Holds a status string, playback URL and an optional ingestion config.
 */
package livestream

class StreamInfo(
    val status: String,
    val playbackUrl: String,
    private val config: IngestionConfig?
)
