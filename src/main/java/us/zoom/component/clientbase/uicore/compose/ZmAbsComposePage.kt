/*
 * Ties a Compose page's time on screen to its controller and relays host events through a tree of
 * pages. While MainPage is in composition, it activates the controller (or toggles it for a
 * preloaded page) and unloads it when it leaves. Fold mode and window size pass down to every
 * entry in pages, and activity and permission results pass up through parent. clear walks the same
 * child map before clearing its own controller, so one call clears a whole subtree.
 */
package us.zoom.component.clientbase.uicore.compose

import android.content.Intent
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.launch
import us.zoom.component.clientbase.uicore.ScreenFoldMode
import us.zoom.proguard.DebugLog
import us.zoom.proguard.PageHost

abstract class ZmAbsComposePage(
    private val controller: ZmAbsComposePageController,
    private val host: PageHost,
    private val sourcePage: ZmAbsComposePage?,
) {
    companion object {
        private const val TAG = "ZmAbsComposePage"
        val LocalIsPreloadPage = compositionLocalOf { false }
    }

    /**
     * Takes the source page's value at construction, so a page opened from another starts with the
     * current fold mode before any callback arrives; it is a separate state holder, and it is null
     * without a source page.
     */
    val foldModeState: MutableState<ScreenFoldMode?> = mutableStateOf(sourcePage?.foldModeState?.value)
    val windowSizeState: MutableState<WindowSizeClass?> = mutableStateOf(sourcePage?.windowSizeState?.value)

    protected var parent: ZmAbsComposePage? = null
    protected var pages: Map<String, ZmAbsComposePage>? = null

    protected fun runWhenStarted(block: () -> Unit) {
        // Does nothing when the host has no attached activity; otherwise the block waits in the
        // activity's lifecycle scope until it is at least STARTED, and any exception, including
        // cancellation, ends it silently.
        val activity = host.getAttachedActivity() ?: return
        activity.lifecycleScope.launch {
            try {
                activity.withStarted {
                    block()
                }
            } catch (e: Exception) {
                // No-op
            }
        }
    }

    private fun log(text: String) {
        DebugLog.log(TAG, "(${javaClass.simpleName})->$text")
    }

    @Composable
    open fun MainPage() {
        // The constant key runs this effect once per entry into composition; disposal calls
        // unload, so a clear deferred while the page was shown is carried out then.
        DisposableEffect(true) {
            onAddToScreen()
            onDispose {
                onRemoveFromScreen()
                controller.unload()
            }
        }

        // A preloaded page is only loaded (or deactivated), never activated
        if (LocalIsPreloadPage.current) {
            LaunchedEffect(true) {
                controller.toggleActive()
            }
        } else {
            LaunchedEffect(true) {
                controller.activate()
            }
        }
    }

    open fun onScreenFoldModeChanged(screenFoldMode: ScreenFoldMode) {
        log("onScreenFoldModeChanged, mode=${screenFoldMode}")
        foldModeState.value = screenFoldMode
        // Recurses, so every page below this one in the tree gets the new mode; pages is null
        // until a subclass sets it.
        pages?.forEach { (_, page) -> page.onScreenFoldModeChanged(screenFoldMode) }
    }

    open fun onWindowSizeChanged(windowSize: WindowSizeClass) {
        log("onWindowSizeChanged, with=${windowSize.widthSizeClass}, height=${windowSize.heightSizeClass}")
        windowSizeState.value = windowSize
        pages?.forEach { (_, page) -> page.onWindowSizeChanged(windowSize) }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log("onActivityResult, requestCode=$requestCode, resultCode=$resultCode")
        parent?.onActivityResult(requestCode, resultCode, data)
    }

    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        log("onRequestPermissionsResult, requestCode=$requestCode")
        parent?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    protected open fun onAddToScreen() {
        log("onAddToScreen")
    }

    protected open fun onRemoveFromScreen() {
        log("onRemoveFromScreen")
    }

    /** Reports the child page that this page's navigation shows now (null for none). */
    protected open fun showPage(page: ZmAbsComposePage?) {
        log("showPage, page=${page?.javaClass?.simpleName}")
    }

    protected open fun onRequestClear() {
        log("onRequestClear")
    }

    fun clear() {
        // Runs this page's hook, then clears the children depth-first, then this controller, whose
        // clear is deferred while it is loaded or active.
        onRequestClear()
        pages?.forEach { (_, page) -> page.clear() }
        controller.clear()
    }

    fun prepare() {
        controller.prepare()
    }
}
