package app.meeting.fetch

import app.download.model.FetchListener
import app.meeting.fetch.core.Fetch
import app.meeting.fetch.core.FetchConfigs
import app.meeting.fetch.exception.FetchConfigException

/**
 * Setters return the Fetcher so calls can be chained.
 */
interface Fetcher {
    fun setCallback(anchorCallback: MessageViewHolder): Fetcher
    fun setLimit(limit: Int): Fetcher
    fun setHeader(header: MessageViewHolder): Fetcher
    fun request(
        enqueAction: Boolean,
        fetchListener: FetchListener
    ): Fetcher

    fun setTimeout(timeout: Int): Fetcher
    fun setRetries(retries: Int): Fetcher
    fun setPriority(priority: Int): Fetcher
    fun addQueries(queries: List<MediaSource>): Fetcher
    fun addHeaders(headers: List<Pair<String, String?>>): Fetcher
    fun addTags(tags: List<String>): Fetcher
    fun setListener(fetchListener: FetchListener): Fetcher
    fun enqueue(requests: List<MediaSource>): Fetcher
    fun remove(requestId: Int): Fetcher

    fun addFilters(filters: List<MediaListener>): Fetcher

    fun setBatchSize(size: Int): Fetcher

    fun execute(
        request: MediaSource,
        downloadTask: FetchListener,
        completion: FetchListener
    ): Fetcher

    fun isClosed(): Boolean
    fun close()

    companion object {
        // Guards both the configuration and the shared instance, so they are read and replaced
        // together.
        private val LOCK = Any()

        @Volatile
        private var fetchConfig: FetchConfiguration? = null

        @Volatile
        private var fetchInstance: Fetcher? = null

        // Shared instance; a new one is created when none exists yet or the previous one was closed
        val fetcher: Fetcher
            get() = synchronized(LOCK) {
                // Fails until setConfiguration has been called at least once.
                val config = fetchConfig
                    ?: throw FetchConfigException("Global Fetch Configuration not set")
                val fetcher = fetchInstance
                // The config is only read when an instance is built. Changing it has no effect on
                // a live instance until that instance is closed.
                if (fetcher == null || fetcher.isClosed()) {
                    val fetchConfigInstance = FetchConfigs.create(config)
                    Fetch.create(fetchConfigInstance).also {
                        fetchInstance = it
                    }
                } else {
                    fetcher
                }
            }

        // This does not rebuild or close an existing instance.
        fun setConfiguration(fetchConfiguration: FetchConfiguration) = synchronized(LOCK) {
            fetchConfig = fetchConfiguration
        }
    }
}
