/*
 * Base for callbacks from the native app framework: subclasses override the open hooks, whose
 * defaults refuse navigation, ignore notifications and add no headers. When the optional
 * LifecycleOwner reaches ON_DESTROY, destroy releases the attached sink's native side and lets go
 * of the owner.
 */
package us.zoom.zapp.common.jni

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

open class ZappCommonCallback(private var lifecycleOwner: LifecycleOwner?) {

    private val destroyObserver = object : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            // Comparing with the held owner ignores any event that arrives after destroy has
            // cleared it.
            if (source == lifecycleOwner && event == Lifecycle.Event.ON_DESTROY) {
                destroy()
            }
        }
    }

    init {
        lifecycleOwner?.lifecycle?.addObserver(destroyObserver)
    }

    private var sink: ZappCommonSink? = null

    fun setSink(sink: ZappCommonSink?) {
        this.sink = sink
    }

    /**
     * 确认Framework是否允许这个url跳转
     */
    open fun isAllowNavigate(unifyWebViewId: String, url: String) = false

    /**
     * 应用Token过期的通知
     */
    open fun onProductTokenExpired(errorCode: Int) {}

    /**
     * 应用状态变化的通知
     */
    open fun onChatAppStatusChange(appId: String, statusCode: Int) {}

    /**
     * 回传该应用是否有声音的结果
     */
    open fun onCheckHasSound(unifyWebViewId: String, hasSound: Boolean) {}

    /**
     * 回传openApp的结果
     */
    open fun onOpenApp(unifyWebViewId: String, openAppResult: ByteArray) {}

    /**
     * 额外添加请求头
     */
    open fun getExtraRequestHeaders(unifyWebviewId: String): Map<String, String> = emptyMap()

    /**
     * Runs in this order: sink teardown, then observer removal, then the owner is cleared. If no
     * owner was passed in, nothing here calls destroy unless a subclass does.
     */
    protected open fun destroy() {
        sink?.destroy()
        lifecycleOwner?.lifecycle?.removeObserver(destroyObserver)
        lifecycleOwner = null
    }

    fun getSink() = sink

    fun attachSink(sink: ZappCommonSink) {
        this.sink = sink
    }
}
