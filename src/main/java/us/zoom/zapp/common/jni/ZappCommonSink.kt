/*
 * Passes native callbacks on to a ZappCommonCallback. Construction allocates a native peer, whose
 * pointer ZappCommonJni hands to native, and attaches the sink to its callback. The sink also
 * records which webview ids it is bound to. destroy hands the pointer and those ids to native
 * teardown and then forgets the ids.
 */
package us.zoom.zapp.common.jni

import androidx.annotation.Keep
import us.zoom.proguard.DebugLog
import us.zoom.proguard.ZappCommonSinkListener

@Keep
class ZappCommonSink(val callback: ZappCommonCallback): ZappCommonSinkListener {

    companion object {
        private const val TAG = "ZappCommonSink"
    }

    private var unifyWebviewIds: Array<String> = arrayOf()
    /**
     * Property initializers and init blocks run in declaration order, so the native peer exists
     * before the callback sees this sink.
     */
    val nativePtr = nativeInit()

    init {
        callback.attachSink(this)
    }

    override fun IsAllowNavigate(unifyWebViewId: String, url: String): Boolean {
        return callback.isAllowNavigate(unifyWebViewId, url)
    }

    override fun OnProductTokenExpired(errorCode: Int) {
        callback.onProductTokenExpired(errorCode)
    }

    override fun OnChatAppStatusChange(appId: String, statusCode: Int) {
        callback.onChatAppStatusChange(appId, statusCode)
    }

    override fun OnCheckHasSound(unifyWebViewId: String, hasSound: Boolean) {
    }

    override fun onOpenApp(unifyWebViewId: String, openAppResult: ByteArray) {
    }

    /**
     * Flattens the map into alternating keys and values: {"A": "1", "B": "2"} becomes ["A", "1",
     * "B", "2"], and an empty map gives an empty array.
     */
    override fun GetExtraRequestHeaderMap(unifyWebviewId: String): Array<String> {
        val extraHeaderMap = callback.getExtraRequestHeaders(unifyWebviewId)
        val headers = extraHeaderMap.entries.flatMap { entry ->
            listOf(entry.key, entry.value)
        }.toTypedArray()
        DebugLog.e(TAG, "GetExtraRequestHeaderMap: ${headers.contentToString()}")
        return headers
    }

    fun bindWebview(unifyWebviewId: String) {
        if (!unifyWebviewIds.contains(unifyWebviewId)) {
            // The array is replaced with a new one rather than changed in place, and an id already
            // present is not added twice.
            unifyWebviewIds = unifyWebviewIds + unifyWebviewId
        }
    }

    fun unbindWebview(unifyWebviewId: String) {
        if (unifyWebviewIds.contains(unifyWebviewId)) {
            unifyWebviewIds = unifyWebviewIds.filter { it != unifyWebviewId }.toTypedArray()
        }
    }

    fun destroy() {
        nativeUnInit(nativePtr, unifyWebviewIds)
        unifyWebviewIds = arrayOf()
    }

    private external fun nativeInit(): Long
    private external fun nativeUnInit(callbackNativePtr: Long, sessionIds: Array<String>)
}
