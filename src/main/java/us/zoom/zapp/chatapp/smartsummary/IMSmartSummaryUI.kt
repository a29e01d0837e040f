/*
 * Hosts a web-based summary app inside a bottom-sheet dialog fragment and ties the sheet's state
 * to touch gestures and accessibility. onCreateView copies the fragment arguments into fields,
 * builds and tints the title bar, and binds the fragment to ISmartSummaryService; onDestroyView
 * undoes the listener, callback and binding. setBottomSheetBehavior adds two accessibility actions
 * to the pull bar and registers a sheet callback, and onBottomSheetStateChanged relabels those
 * actions and announces each new state. initViewModels leads to initDataObservers, which closes
 * the dialog on "closeModal", reloads web views on reload events and refreshes the title from each
 * ZappContext. onViewCreated re-registers the callbacks only when restoring from a saved bundle.
 */
package us.zoom.zapp.chatapp.smartsummary

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior

import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.module.api.chat.ISmartSummaryService
import us.zoom.module.data.model.ZmChatAppModel
import us.zoom.proguard.CenterImageSpan
import us.zoom.proguard.ChatAppInstanceHelper
import us.zoom.proguard.ChatAppViewModel
import us.zoom.proguard.ChatInstanceHelper
import us.zoom.proguard.DebugLog
import us.zoom.proguard.EventData
import us.zoom.proguard.IZappUICallback
import us.zoom.proguard.IZappWebViewCallback
import us.zoom.proguard.ModuleServiceManager
import us.zoom.proguard.ZappBaseUI
import us.zoom.proguard.ZappCallbackViewModel
import us.zoom.proguard.ZappContainerManager
import us.zoom.proguard.ZappHelper
import us.zoom.proguard.ZappJsInterfaceProvider
import us.zoom.proguard.ZappReloadEvent
import us.zoom.proguard.ZmAccessibilityUtils
import us.zoom.proguard.ZmExceptionReporter
import us.zoom.proguard.ZmImageLoader
import us.zoom.proguard.ZmStringUtils
import us.zoom.proguard.ZmToast
import us.zoom.videomeetings.R
import us.zoom.zapp.data.ZappAppInst
import us.zoom.zapp.internal.jni.chatapp.ZappChatAppNativeCall
import us.zoom.zapp.jni.common.CommonZapp
import us.zoom.zapp.protos.ZappProtos

class IMSmartSummaryUI(fragment: DialogFragment, type: ZappAppInst) : ZappBaseUI<DialogFragment>(fragment, type), IZappWebViewCallback, ZappContainerManager.Listener {

    private var titleView: AppCompatTextView? = null
    private var rootContainer: ViewGroup? = null
    private var iconView: ImageView? = null
    /**
     * Shown as the title text and also passed as the format argument of every accessibility label
     * and announcement.
     */
    private var title: String? = null
    private var isApp: Boolean = false
    /**
     * When non-empty, replaces the home URL of each ZappContext received in initDataObservers.
     */
    private var targetUrl: String? = null
    private var inputText: String? = null
    private var isThread = false
    /**
     * Set once in onCreateView and returned by getAppLaunchType; it stays 0 when the fragment has
     * no arguments.
     */
    private var summaryType = 0
    /**
     * Only the value 1 makes updateTitleWithFreeTrialBadge add the badge image.
     */
    private var titleIconType = 0
    private var pullBarContainer: LinearLayoutCompat? = null
    /**
     * Ids returned by ViewCompat.addAccessibilityAction in setBottomSheetBehavior; they stay 0
     * until that call runs with a pull bar present, and later relabelling reuses them.
     */
    private var fullscreenActionId = 0
    private var hideActionId = 0
    private var bottomSheetBehavior: BottomSheetBehavior<out ViewGroup>? = null
    private var isLauncherApp = false
    private var chatAppData: ZmChatAppModel.Data? = null

    /**
     * Registered in setBottomSheetBehavior and removed in onDestroyView; only state changes are
     * forwarded, and slide offsets are ignored.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            onBottomSheetStateChanged(newState)
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        // With no arguments, every field keeps its declared default, so isApp stays false even
        // though a present bundle defaults "app" to true.
        val arguments = mAttachedFragment.arguments
        if (arguments != null) {
            inputText = arguments.getString("inputText", "")
            isThread = arguments.getBoolean("isThread", false)
            targetUrl = arguments.getString("targetUrl", null)
            title = arguments.getString("title", null)
            isApp = arguments.getBoolean("app", true)
            // A secondary instance always gives 36, whatever isGroup says; otherwise isGroup true
            // gives 12 and false gives 11.
            summaryType = if (ChatInstanceHelper.getInstance().isSecondaryInstance()) 36 else if (arguments.getBoolean("isGroup", false)) 12 else 11
            titleIconType = arguments.getInt("webViewTitleIconType", 0)
            isLauncherApp = arguments.getBoolean("isLauncherApp", false)
            // Null when the bundle has no "data" entry, which skips the icon load and the
            // restore-time callback registration.
            chatAppData = arguments.getSerializable("data") as ZmChatAppModel.Data?
        }
        // mTitleBarContainer is read only after super.onCreateView has built the base view, and
        // the summary title bar is appended to it.
        val view = super.onCreateView(layoutInflater, viewGroup, bundle)
        val relativeLayout = mTitleBarContainer
        relativeLayout?.addView(layoutInflater.inflate(R.layout.zm_smart_summary_titlebar, viewGroup, false))
        titleView = view.findViewById(R.id.tvSummaryTitle)
        iconView = view.findViewById(R.id.iv_icon)
        rootContainer = view.findViewById(R.id.zapp_common_root)
        pullBarContainer = view.findViewById(R.id.pull_bar_container)
        val data = chatAppData
        // The icon is loaded only when a dialog icon path is present; otherwise iconView keeps
        // whatever the layout gives it.
        if (data != null && data.dialogIconPath != null) {
            ZmImageLoader.getInstance().displayImage(iconView, data.dialogIconPath, -1, R.drawable.ic_zoom_iq_summary)
        }
        setTitleText(titleView, title)
        val context = mAttachedFragment.context
        if (context != null) {
            val drawable = context.getDrawable(R.drawable.zm_bottom_draggable_view_bg)
            // Drawables from the same resource share state, so mutate() keeps the tint from
            // spreading to other views that use these backgrounds.
            val drawable2 = drawable?.mutate()
            val drawable3 = context.getDrawable(R.drawable.zm_bottom_draggable_pull_bar_bg)
            val drawable4 = drawable3?.mutate()
            if (drawable2 != null) {
                DrawableCompat.setTint(drawable2, context.getColor(R.color.zm_v2_summary_title_bg))
                view.background = drawable2
            }
            if (drawable4 != null) {
                DrawableCompat.setTint(drawable4, context.getColor(R.color.zm_v2_bottom_drag_view_bar_bg))
                view.findViewById<ImageView>(R.id.pullBar)?.background = drawable4
            }
        }
        // Paired with unBindAppFragment in onDestroyView; when the service is not registered, both
        // calls are skipped.
        val aServiceAsIInterface = ModuleServiceManager.getService(ISmartSummaryService::class.java) as ISmartSummaryService?
        aServiceAsIInterface?.bindAppFragment(mAttachedFragment)
        return view
    }

    override fun unbindViewModelProvider(provider: ViewModelProvider?) {
        ZappChatAppNativeCall.getInstance().unbindViewModelProvider()
        super.unbindViewModelProvider(provider)
    }

    override fun onDestroyView() {
        // The touch listener captures this UI and the sheet behavior, so it is cleared before the
        // base class tears down the view.
        mContainerManager?.getCurrentContainer()?.getWebView()?.setOnTouchEventListener(null)
        super.onDestroyView()
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)
        val aServiceAsIInterface = ModuleServiceManager.getService(ISmartSummaryService::class.java) as ISmartSummaryService?
        aServiceAsIInterface?.unBindAppFragment()
    }

    // 3 = expanded, 4 = collapsed (half screen), 5 = hidden
    fun onBottomSheetStateChanged(newState: Int) {
        // The whole method does nothing unless accessibility is enabled, so the pull-bar action
        // labels are only updated while a screen reader is on.
        if (rootContainer == null || mAttachedFragment.activity == null || !ZmAccessibilityUtils.isAccessibilityEnabled(mAttachedFragment.context)) {
            return
        }
        when (newState) {
            3 -> {
                if (rootContainer != null) {
                    val string = mAttachedFragment.getString(R.string.zm_ax_smart_summary_expanded_580495)
                    val string2 = mAttachedFragment.getString(R.string.zm_ax_smart_summary_expanded_fullscreen_state_580495)
                    val string3 = mAttachedFragment.getString(R.string.zm_ax_smart_summary_mode_580495, title)
                    announceForAccessibility("$string, $string2, $string3")
                }

                // When expanded, the action under fullscreenActionId is relabelled to move the
                // sheet to half screen (4), and the hide action is re-registered to move it to 5.
                val linearLayoutCompat = pullBarContainer
                if (linearLayoutCompat != null) {
                    var idFullscreen = fullscreenActionId
                    var stringRes = R.string.zm_ax_smart_summary_make_halfscreen_580495
                    setAccessibilityAction(linearLayoutCompat, idFullscreen, mAttachedFragment.getString(stringRes, title), 4)
                    idFullscreen = hideActionId
                    stringRes = R.string.zm_ax_smart_summary_hide_580495
                    setAccessibilityAction(linearLayoutCompat, idFullscreen, mAttachedFragment.getString(stringRes, title), 5)
                }
            }
            4 -> {
                if (rootContainer != null) {
                    val string4 = mAttachedFragment.getString(R.string.zm_ax_smart_summary_collapsed_580495)
                    val string5 = mAttachedFragment.getString(R.string.zm_ax_smart_summary_expanded_halfscreen_state_580495)
                    val string6 = mAttachedFragment.getString(R.string.zm_ax_smart_summary_mode_580495, title)
                    announceForAccessibility("$string4, $string5, $string6")
                }

                val linearLayoutCompat2 = pullBarContainer
                if (linearLayoutCompat2 != null) {
                    // When back at half screen, the same id again offers full screen (3), which
                    // undoes the relabelling done for state 3.
                    setAccessibilityAction(linearLayoutCompat2, fullscreenActionId, mAttachedFragment.getString(R.string.zm_ax_smart_summary_make_fullscreen_580495, title), 3)
                    setAccessibilityAction(linearLayoutCompat2, hideActionId, mAttachedFragment.getString(R.string.zm_ax_smart_summary_hide_580495, title), 5)
                }
            }
            5 -> {
                // Hiding only announces the state; the pull-bar actions keep the labels they had
                // before.
                ZmAccessibilityUtils.announce(rootContainer, R.string.zm_ax_smart_summary_hidden_state_580495)
            }
        }
    }

    // Re-registers callbacks when the UI is restored from a saved state.
    override fun onViewCreated(rootView: View, bundle: Bundle?) {
        // A fresh creation has no bundle and returns here; the callbacks are wired only when the
        // fragment is restored.
        if (bundle == null) {
            return
        }
        val zappImpl = mZappImpl
        zappImpl?.let {
            it.setUICallback(this as IZappUICallback)
            it.setRestored(true)
            it.setWebViewCallback(this as IZappWebViewCallback)
            it.setContainerListener(this as ZappContainerManager.Listener)
        }

        mProvider?.let {
            val callbackViewModel = it.get(ZappCallbackViewModel::class.java)
            // Launcher apps request the launcher context with type 1 on a secondary instance and 0
            // otherwise; other apps register a pending callback UI under their instance id, which
            // is skipped when the data or id is null.
            if (isLauncherApp) {
                ZappHelper.getModuleManager().getCommonZappModule()?.let { commonZappModule ->
                    val launcherType = if (ChatInstanceHelper.getInstance().isSecondaryInstance()) 1 else 0
                    val commonZapp: CommonZapp = commonZappModule.getCommonZapp()
                    commonZapp.getZappLauncherContext(launcherType, callbackViewModel)
                }
            } else {
                chatAppData?.let { data ->
                    ChatAppInstanceHelper.getInstanceId(mZappAppInst, data)?.let { instanceId ->
                        ZappHelper.getNativeCall(mZappAppInst).addPendingCallbackUI(instanceId, callbackViewModel)
                    }
                }
            }
        }
    }

    private fun announceForAccessibility(str: String) {
        // Repeats the checks made in onBottomSheetStateChanged, so the method is harmless if
        // called at any other time.
        if (rootContainer != null && mAttachedFragment.activity != null && ZmAccessibilityUtils.isAccessibilityEnabled(mAttachedFragment.context)) {
            val relativeLayout = rootContainer
            if (relativeLayout != null) {
                // The announcement is delivered by putting the text in the root's content
                // description and moving focus there, then requesting focus again after
                // FOCUS_DELAY_MS (200 ms).
                relativeLayout.contentDescription = str
                relativeLayout.isFocusableInTouchMode = true
                relativeLayout.requestFocus()
                ZmAccessibilityUtils.requestFocusDelayed(relativeLayout, FOCUS_DELAY_MS)
            }
        }
    }

    override fun bindViewModelProvider(provider: ViewModelProvider) {
        super.bindViewModelProvider(provider)
        ZappChatAppNativeCall.getInstance().bindViewModelProvider(provider)
    }

    override fun updateZappContext(zappContext: ZappProtos.ZappContext) {
        // Rewrites the title on each context update and hides the title view when the title is
        // null or empty.
        titleView?.let { appCompatTextView ->
            setTitleText(appCompatTextView, title)
            appCompatTextView.visibility = if (!ZmStringUtils.isEmptyOrNull(title)) View.VISIBLE else View.GONE
        }
        super.updateZappContext(zappContext)
    }

    /**
     * The plain title is set at once; the badge version is built in a posted runnable. An empty
     * title leaves the view untouched.
     */
    private fun setTitleText(appCompatTextView: AppCompatTextView?, str: String?) {
        if (appCompatTextView != null && !ZmStringUtils.isEmptyOrNull(str)) {
            appCompatTextView.text = str
            appCompatTextView.contentDescription = str
            appCompatTextView.isFocusableInTouchMode = true
            appCompatTextView.post { updateTitleWithFreeTrialBadge(str, this, appCompatTextView) }
        }
    }

    fun setBottomSheetBehavior(behavior: BottomSheetBehavior<out ViewGroup>?) {
        // When the pull bar has not been inflated, the behavior is not even stored, so the swipe
        // and accessibility handlers later find it null.
        pullBarContainer?.let {
            bottomSheetBehavior = behavior
            // The initial labels assume half screen: "make fullscreen" moves to 3 and "hide" moves
            // to 5.
            fullscreenActionId = ViewCompat.addAccessibilityAction(it, mAttachedFragment.getString(R.string.zm_ax_smart_summary_make_fullscreen_580495, title), createStateClickListener(3))
            hideActionId = ViewCompat.addAccessibilityAction(pullBarContainer!!, mAttachedFragment.getString(R.string.zm_ax_smart_summary_hide_580495, title), createStateClickListener(5))
            bottomSheetBehavior?.addBottomSheetCallback(bottomSheetCallback)
        }
    }

    private fun createStateClickListener(state: Int): AccessibilityViewCommand {
        // Ignores the view and arguments and just sets the requested state; it reports the action
        // as handled even when no behavior is set.
        return AccessibilityViewCommand { _, _ ->
            bottomSheetBehavior?.state = state
            true
        }
    }

    private fun setAccessibilityAction(view: View, actionId: Int, str: String, state: Int) {
        // Keeps the same action id and swaps only its label and command, so the ids stored in
        // setBottomSheetBehavior stay valid.
        ViewCompat.replaceAccessibilityAction(view, AccessibilityNodeInfoCompat.AccessibilityActionCompat(actionId, null), str, createStateClickListener(state))
    }

    override fun onWebViewCreated(zmSafeWebView: ZmSafeWebView, str: String?) {
        zmSafeWebView.let {
            it.background = mAttachedFragment.context?.getDrawable(R.drawable.zm_zapp_webview_bg)
            it.setBackgroundColor(0)
            it.setJsInterface(ZappJsInterfaceProvider.getJsInterface())
            it.setOnTouchEventListener(object : ZmSafeWebView.OnTouchEventListener {
                override fun onSwipeDown() {
                    // Swipe down from expanded moves to half screen only when the web content is
                    // already at its top; swipe down from half screen hides the sheet. For
                    // example, in state 3 with scrolled content, neither branch matches and the
                    // sheet stays put.
                    if (!zmSafeWebView.canScrollUp() && bottomSheetBehavior?.state == 3) {
                        bottomSheetBehavior?.state = 4
                    } else if (bottomSheetBehavior?.state == 4) {
                        bottomSheetBehavior?.state = 5
                    }
                }

                override fun onSwipeUp() {
                    // Swipe up only raises half screen (4) to expanded (3); other states are left
                    // alone.
                    if (bottomSheetBehavior?.state == 4) {
                        bottomSheetBehavior?.state = 3
                    }
                }

                override fun getSwipeThreshold(): Int {
                    return 10
                }
            })
        }
    }

    private fun initDataObservers() {
        // If any base component is missing, the fault is reported and no observers are attached,
        // so close, reload and context events are then ignored.
        if (mProvider == null || mZappImpl == null || mContainerManager == null) {
            ZmExceptionReporter.report(IllegalArgumentException("mProvider, mZappImpl or mContainerManager is null"))
            return
        }

        mProvider?.let {
            val chatAppViewModel = it.get(ChatAppViewModel::class.java)
            // A null inputText becomes a safe string before it is handed to the view model.
            chatAppViewModel.setInputText(ZmStringUtils.safeString(inputText))
            chatAppViewModel.setThread(isThread)
            chatAppViewModel.getActionEvent().observeEvent(
                mAttachedFragment.viewLifecycleOwner,
                Observer<EventData<String>> {
                    // Only the "closeModal" action closes the dialog; other action strings are
                    // ignored.
                    if ("closeModal" == it?.getData()) {
                        mAttachedFragment.dismissAllowingStateLoss()
                    }
                })

            mProvider!!.get(ZappCallbackViewModel::class.java).let { callbackViewModel ->
                callbackViewModel.getReloadEvent().observeEvent(mAttachedFragment.viewLifecycleOwner, object : Observer<ZappReloadEvent> {
                    override fun onChanged(value: ZappReloadEvent) {
                        // Reload type 0 is ignored. Otherwise the app's container reloads its web
                        // view when the original URL is empty, or loads that original URL again.
                        if (value.getReloadType() != 0) {
                            val container = mContainerManager?.getContainer(value.getAppId())
                            val zmSafeWebView = container?.getWebView()
                            val url = zmSafeWebView?.originalUrl
                            if (ZmStringUtils.isEmptyOrNull(url)) {
                                zmSafeWebView?.reload()
                            } else {
                                container?.loadUrl(url!!)
                            }
                        }
                    }
                })

                callbackViewModel.getZappContextEvent().observeEvent(
                    mAttachedFragment.viewLifecycleOwner,
                    Observer<ZappProtos.ZappContext> {
                        // For example, with targetUrl set, an incoming context keeps all its
                        // fields except its home URL, which becomes targetUrl; with no targetUrl,
                        // the context passes through unchanged.
                        val zappContext = if (!ZmStringUtils.isEmptyOrNull(targetUrl)) {
                            it.toBuilder().setHomeUrl(targetUrl).build()
                        } else it
                        updateZappContext(zappContext)
                    }
                )
            }
        }
    }

    override fun onCloseRequested() {
        // dismissAllowingStateLoss does not throw when the fragment's state has already been
        // saved.
        mAttachedFragment.dismissAllowingStateLoss()
    }

    override fun endProgressBar() {
        DebugLog.e(TAG, "endProgressBar")
        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.GONE
        }
    }

    override fun getAppLaunchType(): Int {
        return summaryType
    }

    override fun onAppClosed() {
        mAttachedFragment.dismissAllowingStateLoss()
    }

    override fun onAppLaunchFailed() {
        // Shows a generic error before closing, so a failed launch never leaves an empty sheet
        // open.
        ZmToast.show(R.string.zm_alert_unknown_error, 1)
        mAttachedFragment.dismissAllowingStateLoss()
    }

    override fun initViewModels() {
        // Runs after the base view models are set up, because initDataObservers needs mProvider,
        // mZappImpl and mContainerManager.
        super.initViewModels()
        initDataObservers()
    }

    override fun startProgressBar() {
        DebugLog.e(TAG, "startProgressBar")
        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "IMSmartSummaryUI"
        private const val FOCUS_DELAY_MS = 200L

        // Appends the free trial badge after the title when the title icon type asks for it.
        private fun updateTitleWithFreeTrialBadge(str: String?, iMSmartSummaryUI: IMSmartSummaryUI, appCompatTextView: AppCompatTextView) {
            // Two spaces are appended and the image span covers only the last one, leaving a
            // single space before the badge. For example, "Summary" becomes length 9 with the span
            // on 8..9.
            val spannableString = SpannableString("$str  ")
            if (iMSmartSummaryUI.titleIconType == 1) {
                val drawable = iMSmartSummaryUI.mAttachedFragment.context?.getDrawable(R.drawable.zm_badge_free_trial)
                val string = iMSmartSummaryUI.mAttachedFragment.context?.getString(R.string.zm_free_trial_560850)
                // With no drawable, or with titleIconType other than 1, the plain text set in
                // setTitleText stays as it is.
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    spannableString.setSpan(CenterImageSpan(drawable), spannableString.length - 1, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    appCompatTextView.text = spannableString
                    // Screen readers hear the title followed by the free-trial string instead of
                    // the image.
                    appCompatTextView.contentDescription = "$str $string"
                }
            }
        }
    }
}
