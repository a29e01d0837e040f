/*
 * Declares a chainable download client, whose configuration and queue calls return the Fetcher so
 * they can be strung together, and keeps one shared instance for the process. setConfiguration
 * must run before the shared instance is first read, or the getter throws. The getter builds a
 * client from that configuration through FetchConfigs.create and Fetch.create. It then hands back
 * the same object until that object reports closed. The configuration and the instance are read
 * and written only while holding the companion lock.
 */
package app.meeting.fetch

import app.download.model.FetchListener
import fetch.Download
import fetch.DownloadRequest
import fetch.FetchError
import app.meeting.fetch.core.Fetch
import app.meeting.fetch.core.FetchConfigs
import app.meeting.fetch.exception.FetchConfigException

interface Fetcher {
    fun setCallback(anchorCallback: fetch.FetchListener): Fetcher
    fun setLimit(limit: Int): Fetcher
    fun setHeader(header: fetch.FetchListener): Fetcher
    fun request(
        enqueAction: Boolean,
        fetchListener: FetchListener<Boolean>
    ): Fetcher

    fun setTimeout(timeout: Int): Fetcher
    fun setRetries(retries: Int): Fetcher
    fun setPriority(priority: Int): Fetcher
    fun addQueries(queries: List<DownloadRequest>): Fetcher
    fun addHeaders(headers: List<Pair<String, String?>>): Fetcher
    fun addTags(tags: List<String>): Fetcher
    fun setListener(fetchListener: FetchListener<List<Download>>): Fetcher
    fun enqueue(requests: List<DownloadRequest>): Fetcher
    fun remove(requestId: Int): Fetcher

    fun addFilters(filters: List<fetch.FetchListener>): Fetcher

    fun setBatchSize(size: Int): Fetcher

    fun execute(
        request: DownloadRequest,
        downloadTask: FetchListener<DownloadRequest>,
        completion: FetchListener<FetchError>
    ): Fetcher

    fun isClosed(): Boolean
    fun close()

    companion object {
        // Guards both fields below, so checking the current instance and replacing it happen as
        // one step for concurrent callers.
        private val LOCK = Any()

        @Volatile
        private var fetchConfig: FetcherConfiguration? = null

        @Volatile
        private var fetchInstance: Fetcher? = null

        // Shared instance; a new one is created when none exists yet or the previous one was closed
        val fetcher: Fetcher
            get() = synchronized(LOCK) {
                val config = fetchConfig
                    ?: throw FetchConfigException("Global Fetch Configuration not set")
                val fetcher = fetchInstance
                // A closed client is rebuilt from whatever configuration is stored at that moment,
                // so a configuration set after creation only takes effect once the current client
                // is closed.
                if (fetcher == null || fetcher.isClosed()) {
                    val fetchConfigInstance = FetchConfigs.create(config)
                    Fetch.create(fetchConfigInstance).also {
                        fetchInstance = it
                    }
                } else {
                    fetcher
                }
            }

        fun getInstance(): Fetcher = fetcher

        fun setConfiguration(fetchConfiguration: FetcherConfiguration) = synchronized(LOCK) {
            fetchConfig = fetchConfiguration
        }
    }
}
