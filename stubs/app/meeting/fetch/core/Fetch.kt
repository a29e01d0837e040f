// Stand-in for the Fetch2 download library (not served by the registry): downloads files over HTTP on a
// pool of threads, keeps the list of downloads in shared preferences so that a later start can resume
// them, and reports each change to the listeners on the main thread.
package app.meeting.fetch.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.download.model.Extras
import app.download.model.FetchListener
import app.meeting.fetch.Fetcher
import fetch.Download
import fetch.DownloadRequest
import fetch.DownloadState
import fetch.FetchError
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class Fetch private constructor(configs: FetchConfigs) : Fetcher {
    private val config = configs.configuration
    private val prefs = config.context.getSharedPreferences("fetch_downloads", Context.MODE_PRIVATE)
    private val listeners = CopyOnWriteArraySet<fetch.FetchListener>()
    private val downloads = LinkedHashMap<Int, Download>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var executor: ExecutorService = Executors.newFixedThreadPool(config.concurrentDownloads.coerceAtLeast(1))
    private var timeout = 20000
    private var headers = listOf<Pair<String, String?>>()
    @Volatile private var closed = false

    init {
        // A download that was running when the process ended is queued again.
        val saved = JSONArray(prefs.getString("downloads", "[]"))
        for (i in 0 until saved.length()) {
            val o = saved.getJSONObject(i)
            val data = HashMap<String, String>()
            val extras = o.getJSONObject("extras")
            for (key in extras.keys()) data[key as String] = extras.getString(key)
            val d = Download(o.getInt("id"), o.getString("url"), File(o.getString("file")), o.optString("tag").ifEmpty { null }, Extras(data))
            val state = DownloadState.valueOf(o.getString("status"))
            d.status = if (state == DownloadState.DOWNLOADING) DownloadState.QUEUED else state
            d.downloaded = o.getLong("downloaded")
            d.total = o.getLong("total")
            downloads[d.id] = d
        }
    }

    @Synchronized private fun save() {
        val list = JSONArray()
        for (d in downloads.values) {
            list.put(JSONObject().put("id", d.id).put("url", d.url).put("file", d.file.path).put("tag", d.tag ?: "")
                .put("extras", JSONObject(d.extras.getData())).put("status", d.status.name)
                .put("downloaded", d.downloaded).put("total", d.total))
        }
        prefs.edit().putString("downloads", list.toString()).apply()
    }

    private fun notify(event: (fetch.FetchListener) -> Unit) = mainHandler.post { listeners.forEach(event) }

    private fun log(message: String) {
        if (config.loggingEnabled) Log.d("Fetch", message)
    }

    private fun start(d: Download) {
        d.status = DownloadState.QUEUED
        save()
        notify { it.onQueued(d, false) }
        executor.execute { run(d) }
    }

    private fun run(d: Download) {
        if (d.status != DownloadState.QUEUED) return
        d.status = DownloadState.DOWNLOADING
        notify { it.onStarted(d, emptyList(), 1) }
        try {
            val connection = URL(d.url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (connection.responseCode !in 200..299) {
                connection.disconnect()
                fail(d, FetchError.HTTP_ERROR, null)
                return
            }
            d.total = connection.contentLengthLong
            // Each start, a retry or resume included, reads the body from its first byte and
            // overwrites the file, unlike Fetch2, which continues a partly written file with a
            // range request where the server allows it.
            d.downloaded = 0
            d.file.parentFile?.mkdirs()
            val started = System.currentTimeMillis()
            var lastReport = 0L
            connection.inputStream.use { input ->
                FileOutputStream(d.file).use { output ->
                    val buffer = ByteArray(16384)
                    while (true) {
                        if (d.status != DownloadState.DOWNLOADING) return
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        d.downloaded += n
                        val now = System.currentTimeMillis()
                        if (now - lastReport >= config.progressInterval) {
                            lastReport = now
                            val perSecond = d.downloaded * 1000 / (now - started).coerceAtLeast(1)
                            val eta = if (d.total > 0 && perSecond > 0) (d.total - d.downloaded) * 1000 / perSecond else -1
                            notify { it.onProgress(d, eta, perSecond) }
                        }
                    }
                }
            }
            if (d.total < 0) d.total = d.downloaded
            d.status = DownloadState.COMPLETED
            save()
            log("completed ${d.url}")
            notify { it.onCompleted(d) }
        } catch (e: Exception) {
            fail(d, FetchError.IO_ERROR, e)
        }
    }

    private fun fail(d: Download, error: FetchError, throwable: Throwable?) {
        log("failed ${d.url}: $error")
        d.status = DownloadState.FAILED
        d.error = error
        save()
        notify { it.onError(d, error, throwable) }
    }

    override fun setCallback(anchorCallback: fetch.FetchListener) = apply { listeners.add(anchorCallback) }

    override fun setHeader(header: fetch.FetchListener) = apply { listeners.remove(header) }

    override fun addFilters(filters: List<fetch.FetchListener>) = apply { listeners.addAll(filters) }

    override fun setLimit(limit: Int) = apply {
        executor.shutdown()
        executor = Executors.newFixedThreadPool(limit.coerceAtLeast(1))
    }

    override fun setBatchSize(size: Int) = setLimit(size)

    override fun setTimeout(timeout: Int) = apply { this.timeout = timeout }

    override fun addHeaders(headers: List<Pair<String, String?>>) = apply { this.headers = this.headers + headers }

    override fun addTags(tags: List<String>) = apply {
        synchronized(this) { downloads.values.toList() }.filter { it.tag in tags }.forEach { setPriority(it.id) }
    }

    /** Answers whether any download is waiting or running; with enqueAction, a download still being added counts too. */
    override fun request(enqueAction: Boolean, fetchListener: FetchListener<Boolean>) = apply {
        // enqueAction is ignored here: only waiting and running downloads count, unlike Fetch2's
        // hasActiveDownloads, which with that flag set also counts downloads that are only added.
        val active = synchronized(this) { downloads.values.any { it.status == DownloadState.QUEUED || it.status == DownloadState.DOWNLOADING } }
        mainHandler.post { fetchListener.call(active) }
    }

    /** Hands every known download to the callback. */
    override fun setListener(fetchListener: FetchListener<List<Download>>) = apply {
        val all = synchronized(this) { downloads.values.toList() }
        mainHandler.post { fetchListener.call(all) }
    }

    override fun execute(request: DownloadRequest, downloadTask: FetchListener<DownloadRequest>, completion: FetchListener<FetchError>) = apply {
        val d = synchronized(this) {
            if (closed || downloads.containsKey(request.id)) null
            else Download(request.id, request.url, File(request.file), request.tag, request.extras).also { downloads[it.id] = it }
        }
        if (d == null) {
            mainHandler.post { completion.call(if (closed) FetchError.FETCH_CLOSED else FetchError.REQUEST_ALREADY_EXISTS) }
        } else {
            mainHandler.post { downloadTask.call(request) }
            notify { it.onAdded(d) }
            start(d)
        }
    }

    override fun enqueue(requests: List<DownloadRequest>) = apply {
        requests.forEach { execute(it, {}, {}) }
    }

    override fun addQueries(queries: List<DownloadRequest>) = enqueue(queries)

    /** Moves a paused or waiting download to the front: it is started again now. */
    override fun setPriority(priority: Int) = apply {
        val d = synchronized(this) { downloads[priority] } ?: return@apply
        if (d.status == DownloadState.PAUSED || d.status == DownloadState.QUEUED) {
            if (d.status == DownloadState.PAUSED) notify { it.onResumed(d) }
            start(d)
        }
    }

    /** Starts a failed or cancelled download again. */
    override fun setRetries(retries: Int) = apply {
        val d = synchronized(this) { downloads[retries] } ?: return@apply
        if (d.status == DownloadState.FAILED || d.status == DownloadState.CANCELLED) start(d)
    }

    override fun remove(requestId: Int) = apply {
        val d = synchronized(this) { downloads.remove(requestId) } ?: return@apply
        d.status = DownloadState.REMOVED
        save()
        notify { it.onRemoved(d) }
    }

    override fun isClosed() = closed

    override fun close() {
        closed = true
        executor.shutdownNow()
        listeners.clear()
    }

    companion object {
        fun create(configs: FetchConfigs): Fetcher = Fetch(configs)
    }
}
