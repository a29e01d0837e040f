/*
 * Hosts a Compose UI in a draggable overlay window that is added directly through WindowManager
 * rather than inside an Activity. The outer FrameLayout keeps a small state machine
 * (UnInitialized, Initialized, Showed, back to Initialized on dismiss, then Released) that gates
 * initialize, show/showView, dismiss and release, so most calls made in the wrong state do
 * nothing. An inner AbstractComposeView supplies its own lifecycle, saved-state and ViewModel
 * owners plus a Recomposer on the main UI dispatcher, because a bare window view has no Activity
 * to provide them. Touches go to a gesture detector whose listener moves the window by rewriting
 * layoutParams, clamped to the display, and forwards clicks to onTap.
 */
package us.zoom.uinova.compose

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.compositionContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import us.zoom.libtools.helper.ZmGestureDetector
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.proguard.DebugLog
import us.zoom.proguard.DisplayUtils

@SuppressLint("ViewConstructor")
abstract class AbsComposeFloatingView @JvmOverloads constructor(
    ctx: Context
) : FrameLayout(ctx) {

    /**
     * Showed drops back to Initialized on dismiss, so a window can be shown again; Released is
     * final and blocks initialize and show.
     */
    private enum class State {
        UnInitialized, Initialized, Showed, Released
    }

    private var state = State.UnInitialized
    private val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Shared by show, showView, moveTo and the drag listener; x and y are measured from the
     * top-left corner because of the START|TOP gravity, starting 20dp and 80dp in.
     */
    private val layoutParams = WindowManager.LayoutParams().apply {
        x = DisplayUtils.dip2px(DEFAULT_X_DP)
        y = DisplayUtils.dip2px(DEFAULT_Y_DP)
        gravity = Gravity.START or Gravity.TOP
        format = PixelFormat.RGBA_8888
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Not focusable, so key events and the keyboard stay with whatever is underneath;
        // layout-in-screen makes x and y relative to the whole screen.
        flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        @Suppress("DEPRECATION")
        type = if (ZmOsUtils.isAtLeastO()) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_TOAST
        }
    }
    /**
     * Both stay null until initialize runs; release clears the detector, so touches then fall
     * through to the FrameLayout default.
     */
    private var gestureDetector: ZmGestureDetector? = null
    private var composeView: MyInternalView? = null

    companion object {
        private const val TAG = "AbsComposeFloatingView"

        /** 测量大小的最大值，要能保证足够大，确保 compose view 够大，足以包含任何可能用到的内容 */
        private const val MAX_MEASURE_SIZE = 5000

        private const val DEFAULT_X_DP = 20F
        private const val DEFAULT_Y_DP = 80F
    }

    /**
     * Called once, from initialize; the returned lambda is kept by the inner view as its whole
     * content.
     */
    abstract fun getComposableContent(): @Composable () -> Unit

    /**
     * Receives the click coordinates reported by the gesture detector; does nothing unless
     * overridden.
     */
    open fun onTap(x: Float, y: Float) {}

    /**
     * Only runs from UnInitialized, so a second call or a call after release is ignored; the inner
     * view wires its owners and starts recomposing before it is added here.
     */
    fun initialize() {
        if (state != State.UnInitialized) return
        gestureDetector = ZmGestureDetector(context).apply {
            setOnGestureListener(DragGestureListener())
            setLongPressEnabled(false)
        }
        composeView = MyInternalView(context, getComposableContent()).apply {
            initialize()
        }
        removeAllViews()
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(composeView, lp)
        setState(State.Initialized)
    }

    fun dismiss() {
        DebugLog.d(TAG, "dismiss called, state=$state")
        if (state == State.Showed) {
            // Order matters here: the composition is disposed and the lifecycle driven to
            // CREATED before the window is removed.
            composeView?.disposeView()
            windowManager.removeViewImmediate(this)
            setState(State.Initialized)
        }
    }

    /**
     * Exceptions are logged and swallowed; one thrown partway leaves the state unchanged, so
     * release may run again.
     */
    fun release() {
        if (state == State.UnInitialized || state == State.Released) return
        try {
            // The window is removed and the lifecycle stopped before the owners are destroyed and
            // the recomposer cancelled.
            if (state == State.Showed) {
                dismiss()
            }
            composeView?.release()
            gestureDetector = null
            removeAllViews()
            setState(State.Released)
        } catch (e: Exception) {
            DebugLog.e(TAG, "release called, exception catched, e=$e")
        }
    }

    fun isShowing(): Boolean = state == State.Showed

    /**
     * The position is stored first so that a first show adds the window at (x, y); when already
     * showing, moveTo relocates it instead, and in any other state only the stored position
     * changes.
     */
    fun show(x: Int, y: Int) {
        DebugLog.d(TAG, "show called, state=$state")
        layoutParams.x = x
        layoutParams.y = y
        moveTo(x, y)
        if (state == State.Initialized) {
            DebugLog.d(TAG, "measure called, width=$measuredWidth")
            windowManager.addView(this, layoutParams)
            composeView?.start()
            setState(State.Showed)
        }
    }

    /**
     * Adds the window at the last stored position: the default offset, the last show coordinates
     * or where a drag left it.
     */
    fun showView() {
        DebugLog.d(TAG, "show called, state=$state")
        if (state == State.Initialized) {
            DebugLog.d(TAG, "measure called, width=$measuredWidth")
            windowManager.addView(this, layoutParams)
            composeView?.start()
            setState(State.Showed)
        }
    }

    /**
     * Only acts while showing, because updateViewLayout needs the view already attached to the
     * window manager.
     */
    private fun moveTo(x: Int, y: Int) {
        if (state == State.Showed) {
            DebugLog.d(TAG, "moveTo called, x=$x, y=$y")
            layoutParams.x = x
            layoutParams.y = y
            windowManager.updateViewLayout(this, layoutParams)
        }
    }

    /**
     * Keeps the parent's modes but raises the sizes to 5000, so a WRAP_CONTENT window's AT_MOST
     * 1080 width becomes AT_MOST 5000 and the compose child is not clipped to the screen.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                MAX_MEASURE_SIZE,
                widthMode
            ),
            MeasureSpec.makeMeasureSpec(
                MAX_MEASURE_SIZE,
                heightMode
            )
        )
    }

    /**
     * When the event is non-null and a detector exists, the detector's result is returned;
     * otherwise the FrameLayout default handles it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            gestureDetector?.onTouchEvent(it)
        }?.let {
            return it
        }
        return super.onTouchEvent(event)
    }

    private fun setState(state: State) {
        DebugLog.d(TAG, "setState called, ${this.state} -> $state")
        this.state = state
    }

    /**
     * Compose host that owns its own lifecycle, saved-state and ViewModel store, since the overlay
     * window provides none of them.
     */
    private class MyInternalView(
        ctx: Context,
        val composableContent: @Composable () -> Unit
    ) : AbstractComposeView(ctx) {

        private val viewModelStoreOwner = ViewModelStoreOwnerImpl()
        private val savedStateOwner = LifecycleSavedStateOwner()
        /**
         * Recomposer and scope share the main UI dispatcher, so recomposition runs on the main
         * thread and stops when both are cancelled in release.
         */
        private val coroutineContext: CoroutineContext = AndroidUiDispatcher.Main
        private val coroutineScope = CoroutineScope(coroutineContext)
        private val recomposer: Recomposer = Recomposer(coroutineContext)

        /**
         * Restore must happen while the lifecycle is still INITIALIZED, i.e. before start sends
         * ON_CREATE; null means there is no earlier state.
         */
        fun initialize() {
            savedStateOwner.performRestore(null)
            setViewTreeLifecycleOwner(savedStateOwner)
            setViewTreeViewModelStoreOwner(viewModelStoreOwner)
            setViewTreeSavedStateRegistryOwner(savedStateOwner)
            // Setting an explicit composition context stops the view from looking for a recomposer
            // in its window.
            compositionContext = recomposer
            coroutineScope.launch {
                recomposer.runRecomposeAndApplyChanges()
            }
        }

        /**
         * Leaves the lifecycle at CREATED rather than destroyed, so a later start can resume the
         * same owner.
         */
        fun disposeView() {
            disposeComposition()
            stopLifecycle()
        }

        fun release() {
            try {
                // ON_DESTROY is only sent once the lifecycle has reached CREATED, which happens
                // only after the view has been shown at least once.
                if (savedStateOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                }
                viewModelStoreOwner.clear()
                recomposer.cancel()
                coroutineScope.cancel()
                setViewTreeSavedStateRegistryOwner(null)
                setViewTreeViewModelStoreOwner(null)
                setViewTreeLifecycleOwner(null)
            } catch (e: Exception) {
                DebugLog.e(TAG, "release called, exception catched, e=$e")
            }
        }

        fun start() {
            startLifecycle()
        }

        /**
         * Each event moves the registry one step, ending at RESUMED; a repeated ON_CREATE after
         * stopLifecycle leaves it at CREATED before moving on.
         */
        private fun startLifecycle() {
            savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_START)
            savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        private fun stopLifecycle() {
            savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        @Composable
        override fun Content() {
            composableContent()
        }

    }

    /**
     * Inner so it can read and move the outer layoutParams and use the outer view's width and
     * height.
     */
    private inner class DragGestureListener : ZmGestureDetector.SimpleGestureListener() {

        var startX = 0
        var startY = 0
        var screenWidth = 0
        var screenHeight = 0

        /**
         * Snapshots the window origin and display size at drag start; missing metrics give a size
         * of 0.
         */
        override fun onDragBegan(x: Float, y: Float) {
            startX = layoutParams.x
            startY = layoutParams.y
            DisplayUtils.getDisplayMetrics(context).let {
                screenWidth = it?.widthPixels ?: 0
                screenHeight = it?.heightPixels ?: 0
            }
        }

        /**
         * x and y are treated as offsets from the drag start. Example: screen 1080 wide, view 200,
         * startX 900, x 50 gives endX 1150, so x clamps to 880; startX 30, x -40 clamps to 0. The
         * right and bottom edges are checked first.
         */
        override fun onDragging(x: Float, y: Float, dx: Float, dy: Float) {
            val endX = startX + x + width
            val endY = startY + y + height
            // keep the floating window inside the screen bounds
            moveTo(
                if (endX >= screenWidth) screenWidth - width
                else if (startX + x <= 0F) 0
                else startX + x.roundToInt(),
                if (endY >= screenHeight) screenHeight - height
                else if (startY + y <= 0F) 0
                else startY + y.roundToInt()
            )
        }

        override fun onClick(x: Float, y: Float) {
            onTap(x, y)
        }

    }

    /**
     * A single object serves as both lifecycle owner and saved-state owner, and its registry and
     * controller are bound to it.
     */
    private class LifecycleSavedStateOwner : SavedStateRegistryOwner {

        private val lifecycleRegistry = LifecycleRegistry(this)

        private val savedStateController = SavedStateRegistryController.create(this)

        fun handleLifecycleEvent(event: Lifecycle.Event) {
            lifecycleRegistry.handleLifecycleEvent(event)
        }

        @Suppress("MemberVisibilityCanBePrivate", "unused")
        fun setCurrentState(state: Lifecycle.State) {
            lifecycleRegistry.currentState = state
        }

        fun performRestore(savedState: Bundle?) {
            savedStateController.performRestore(savedState)
        }

        @Suppress("MemberVisibilityCanBePrivate", "unused")
        fun performSave(outBundle: Bundle) {
            savedStateController.performSave(outBundle)
        }

        override val lifecycle: Lifecycle get() = lifecycleRegistry

        override val savedStateRegistry: SavedStateRegistry
            get() = savedStateController.savedStateRegistry
    }

    /**
     * The store lives as long as the inner view and is cleared only by its release.
     */
    private class ViewModelStoreOwnerImpl : ViewModelStoreOwner {

        override val viewModelStore = ViewModelStore()

        fun clear() {
            viewModelStore.clear()
        }
    }

}
