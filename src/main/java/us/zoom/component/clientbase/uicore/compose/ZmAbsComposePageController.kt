/*
 * Moves a page's components through a fixed lifecycle held in one state field: prepare, load,
 * activate, deactivate, unload and clear. Each private step first pulls in the steps it depends
 * on, then fires its hook only if the current state allows, so repeated or out-of-order calls are
 * no-ops. Every deactivation cancels the children of activeScope, and clearing cancels clearScope
 * as a whole.
 */
package us.zoom.component.clientbase.uicore.compose

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import us.zoom.proguard.DebugLog

abstract class ZmAbsComposePageController {
    companion object {
        private const val TAG = "ZmAbsComposePageController"
    }

    private enum class State {
        Unprepared,
        Prepared,
        Loaded,
        Activated,
        Deactivated,
        Unloaded,
        Cleared,
    }

    /**
     * Set by clear when the state does not allow an immediate clear; the next unload consumes it,
     * even if the destroy step then finds nothing to do.
     */
    private var clearPending = false
    private var state = State.Unprepared

    protected val activeScope: CoroutineScope = MainScope()
    protected val clearScope: CoroutineScope = MainScope()

    abstract val context: Context?

    private fun log(text: String) {
        DebugLog.log(TAG, "(${javaClass.simpleName})->$text")
    }

    protected open fun onPrepare() {
        log("onPrepare")
    }

    protected open fun onLoad() {
        log("onLoad")
    }

    protected open fun onActivate() {
        log("onActivate")
    }

    protected open fun onDeactivate() {
        log("onDeactivate")
    }

    protected open fun onUnload() {
        log("onUnload")
    }

    protected open fun onClear() {
        log("onClear")
    }

    private fun prepareComponents() {
        if (state == State.Unprepared || state == State.Cleared) {
            onPrepare()
            state = State.Prepared
        }
    }

    private fun loadComponents() {
        prepareComponents()
        if (state == State.Prepared || state == State.Unloaded) {
            onLoad()
            state = State.Loaded
        }
    }

    private fun activateComponents() {
        prepareComponents()
        loadComponents()
        // From Deactivated both earlier steps are no-ops and only onActivate runs; from Unprepared
        // one call runs onPrepare, onLoad and onActivate.
        if (state == State.Loaded || state == State.Deactivated) {
            onActivate()
            state = State.Activated
        }
    }

    private fun deactivateComponents() {
        if (state == State.Loaded || state == State.Activated) {
            onDeactivate()
            activeScope.coroutineContext.cancelChildren()
            state = State.Deactivated
        }
    }

    private fun unloadComponents() {
        // From Loaded this still calls onDeactivate before onUnload, because the deactivation step
        // also accepts Loaded.
        deactivateComponents()
        if (state == State.Loaded || state == State.Deactivated) {
            onUnload()
            state = State.Unloaded
        }
    }

    private fun destroyComponents() {
        deactivateComponents()
        unloadComponents()
        // From Activated the two calls above end in Unloaded and onClear runs; from Prepared both
        // are skipped and it clears directly.
        if (state == State.Prepared || state == State.Unloaded) {
            onClear()
            clearScope.coroutineContext.cancel()
            state = State.Cleared
        }
    }

    fun activate() {
        activateComponents()
    }

    fun toggleActive() {
        if (state == State.Activated) {
            deactivateComponents()
        } else {
            loadComponents()
        }
    }

    fun unload() {
        unloadComponents()
        if (clearPending) {
            destroyComponents()
            clearPending = false
        }
    }

    // Clearing is deferred until the page is unloaded
    fun clear() {
        if (state == State.Prepared || state == State.Unloaded) {
            destroyComponents()
        } else {
            clearPending = true
        }
    }

    fun prepare() {
        if (state == State.Unprepared || state == State.Cleared) {
            prepareComponents()
        }
    }
}
