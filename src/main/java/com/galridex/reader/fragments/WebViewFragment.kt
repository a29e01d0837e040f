/*
 * Hosts a WebView that shows the avatar chat and help pages, or a URL passed in the arguments, and
 * connects it to native features. onViewCreated reads the arguments, configures the WebView,
 * clears its cache and cookies, and registers the JavaScript bridges and the two clients. It then
 * loads chatUrl, helpUrl or url, in that order of preference. A 401 from any request except the
 * microservice token endpoint starts refreshToken, which logs in again on a background coroutine
 * and reloads the page for the current tab. Pop-up windows go to CheckoutUrlWebViewClient, and
 * file chooser requests go to an image picker that answers in onActivityResult. Microphone
 * requests go through the runtime permission flow, which sets a pending flag that onPageFinished
 * consumes after a reload.
 */
package com.galridex.reader.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import bridge.ClipboardBridge
import bridge.MicJsInterface
import bridge.FragmentInteractionListener
import bridge.WebViewBridge
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.AvatarBotHelper
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.ThreadIdCache
import app.databinding.BaseWebBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import api.ApiClient
import org.json.JSONObject
import res.R

class WebViewFragment : Fragment() {

    /**
     * Assigned in onCreateView. refreshSession and every WebView callback read it, so they rely on
     * onCreateView having run.
     */
    private lateinit var binding: BaseWebBinding

    /**
     * Assigned in onViewCreated. CheckoutUrlWebViewClient also reads this field when it handles
     * course links.
     */
    internal lateinit var sessionUtility: SessionUtility

    private var listener: FragmentInteractionListener? = null
    /**
     * Set when microphone permission is granted without a recorded mic click. The next
     * onPageFinished calls window.initiateAICall once and clears the flag.
     */
    private var aiCallPending = false
    /**
     * Holds the WebView's file chooser callback from onShowFileChooser until onActivityResult
     * answers it. It is set to null once a value is delivered.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private val fileChooserRequestCode = 100
    private val MIC_PERMISSION_REQUEST_CODE = 2001
    private lateinit var micInterface: MicJsInterface
    /**
     * Set when permission is granted after a mic button click. The next onPageFinished clicks the
     * page's microphone button again and clears the flag.
     */
    private var micInjectPending = false
    /**
     * Key under which ThreadIdCache stores and looks up the thread id. It becomes the string
     * "null" when ITEM_ID is absent, because toString is called on a nullable value.
     */
    private var assetId: String = ""

    /**
     * Both stay empty in scenes community mode. Otherwise they are built by AvatarBotHelper in
     * onViewCreated and rebuilt after a successful token refresh.
     */
    private var chatUrl: String? = ""
    private var helpUrl: String? = ""
    private var url = ""
    /**
     * Either "chat" or "help"; it decides which URL refreshSession reloads.
     */
    private var currentTab = "chat"
    private var isScenesCommunity = false
    @Volatile
    private var isRefreshingToken = false

    /**
     * Returns at once. The refresh runs in a new IO scope that is not tied to the fragment's
     * lifecycle, and 401s that arrive during a refresh are ignored.
     */
    private fun refreshToken() {
        if (isRefreshingToken) return
        isRefreshingToken = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                refreshSession()
            } finally {
                isRefreshingToken = false
            }
        }
    }

    /**
     * Logs in again with the stored credentials and reloads the current page with the new session.
     */
    private suspend fun refreshSession() {
        val params = HashMap<String, String?>()
        val sessionUtility = SessionUtility.getInstance(context)
        val appLevel = ApplicationLevel.getInstance()
        val isGalridexApp =
            context?.let { ctx -> ctx.resources?.getBoolean(R.bool.is_galridex_app) } ?: false
        val userDetails = sessionUtility.getUserDetails()

        // When the is_galridex_app resource is false and ssoEnabled is set, login uses the SSO
        // email with an empty password. Otherwise the stored login type decides: otp sends phone
        // plus loginToken, any other type sends email plus loginToken, and no type sends email
        // plus the stored password.
        if (!isGalridexApp && sessionUtility.getBoolean("ssoEnabled", false)) {
            params["email"] = sessionUtility.getSsoEmail()
            params["password"] = ""
            params["group"] = "SSOTOKEN"
        } else {
            if (!TextUtils.isEmpty(sessionUtility.getLoginType())) {
                if (sessionUtility.getLoginType() == "otp") {
                    params["group"] = "otp"
                    params["phone"] = sessionUtility.getPhoneNumber()
                    params["loginToken"] = sessionUtility.getString("loginToken")
                } else {
                    params["email"] = sessionUtility.getEmail()
                    params["loginToken"] = sessionUtility.getString("loginToken")
                }
            } else {
                params["email"] = sessionUtility.getEmail()
                // Falls back to an empty password when none is stored.
                val password = userDetails["password"] ?: ""
                params["password"] = password
            }
        }

        params["app"] = "android"
        params["deviceId"] = AppUtils.getDeviceId(context)
        params["model"] = appLevel.getDeviceModel()
        params["osversion"] = appLevel.getOsVersion()

        // pubId is only sent when it is non-empty.
        if (sessionUtility.getPubId().isNotEmpty()) {
            params["pubId"] = sessionUtility.getPubId()
        }

        try {
            // The network call runs on IO, while the view updates below switch to Main, because
            // binding views must be touched on the main thread.
            val response = withContext(Dispatchers.IO) {
                ApiClient.post("login", params)
            }
            // On a null or non-200 response, the progress bar shown by onReceivedHttpError is
            // hidden and nothing is reloaded.
            if (response == null || response.getStatusCode() != 200) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                }
                Log.e("api error", "Token refresh failed")
                return
            }

            withContext(Dispatchers.Main) {
                val data = JSONObject(response.getBody())
                // The new tokens are applied only when the returned _id matches the stored
                // organisation_id. On a mismatch, the failure is logged and the page is not
                // reloaded.
                if (data.getString("_id") == userDetails["organisation_id"]) {
                    appLevel.setOrganisationId(data.getString("_id"))
                    appLevel.setUserId(data.getString("userId"))
                    appLevel.setSessionAuthToken(data.getString("authToken"))
                    appLevel.setMicroToken(data.optString("microserviceAuthToken"))
                    appLevel.setCommunityToken(data.optString("communityToken"))
                    // In scenes community mode the argument URL is reloaded. Otherwise the chat
                    // and help URLs are rebuilt from the new tokens, and the one for currentTab is
                    // loaded.
                    if (isScenesCommunity) {
                        binding.webView.loadUrl(url)
                    } else {
                        chatUrl = AvatarBotHelper.getAvatarUrl(appLevel, appLevel.getSessionUtility())
                        helpUrl = AvatarBotHelper.getAgentUrl(appLevel, appLevel.getSessionUtility())
                        if (currentTab == "chat") {
                            binding.webView.loadUrl(chatUrl)
                        } else {
                            binding.webView.loadUrl(helpUrl)
                        }
                    }
                } else {
                    Log.e("api error", "Token refresh failed")
                }
            }
        } catch (e: Exception) {
            // A missing _id, userId or authToken makes getString throw JSONException, which is
            // also caught and logged here.
            Log.e("api error", "Token refresh failed ${e.message}")
        }
    }

    private fun notifyInteractionListener() {
        // Tells the host activity that the picker has returned, before the page receives the
        // result.
        listener?.onFileChooserResult()
    }

    private fun loadChatUrl() {
        Log.e("chatUrl", chatUrl!!)
        // currentTab is set before loading, so a token refresh during this load reloads the chat
        // tab.
        currentTab = "chat"
        binding.webView.loadUrl(chatUrl!!)
    }

    private fun loadHelpUrl() {
        Log.e("chatUrl", chatUrl!!)
        // Records help as the current tab so that refreshSession reloads helpUrl.
        currentTab = "help"
        binding.webView.loadUrl(helpUrl!!)
    }

    /**
     * Looks up the thread id cached for the current asset.
     *
     * @return The cached thread id, or empty string if not found
     */
    private fun resolveAssetSlug(): String {
        // Returns "" on a cache miss, so the bridge never receives null.
        return ThreadIdCache.getThreadId(assetId) ?: ""
    }

    /**
     * Builds tracking JSON from the fragment's injected metadata.
     *
     * @return JSON string like {"courseId":"x","assetId":"y","courseName":"z","assetName":"w","moduleName":"v"}
     */
    private fun buildTrackingJson(courseId: String?, courseName: String?, assetName: String?, moduleName: String?): String {
        // JSONObject.put with a null value removes the key, so absent arguments are left out of
        // the JSON rather than written as null. assetId comes from the field, not from a
        // parameter.
        val json = JSONObject()
        json.put("courseId", courseId)
        json.put("assetId", assetId)
        json.put("courseName", courseName)
        json.put("assetName", assetName)
        json.put("moduleName", moduleName)
        return json.toString()
    }

    /**
     * JavaScript interface methods run on a WebView background thread, so the cache write is
     * posted to the UI thread. When the fragment is detached, activity is null and the thread id
     * is dropped.
     */
    private fun storeThreadIdOnUiThread(threadId: String) {
        activity?.runOnUiThread {
            storeThreadId(threadId)
        }
    }

    private fun storeThreadId(threadId: String) {
        ThreadIdCache.putThreadId(assetId, threadId)
    }

    private fun handleBackKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on the key-up of BACK, so goBack runs once per press. With no history it
        // returns false, and the host handles back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FragmentInteractionListener; any other host fails with an
        // exception at attach time.
        listener = if (context is FragmentInteractionListener) {
            context
        } else {
            throw RuntimeException(
                "$context must implement FragmentInteractionListener",
            )
        }
    }

    override fun onDetach() {
        // Cleared so that the detached fragment holds no reference to the activity.
        listener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = BaseWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays visible until onPageFinished or onReceivedError hides it.
        binding.progressBar.visibility = View.VISIBLE

        val appLevel = ApplicationLevel.getInstance()
        sessionUtility = SessionUtility.getInstance(requireActivity())

        url = arguments?.getString("URL") ?: ""
        isScenesCommunity = arguments?.getBoolean("IS_SCENES_COMMUNITY") ?: false
        // Scenes community mode leaves chatUrl and helpUrl empty, so the final load falls through
        // to url.
        if (!isScenesCommunity) {
            chatUrl = AvatarBotHelper.getAvatarUrl(appLevel, sessionUtility)
            helpUrl = AvatarBotHelper.getAgentUrl(appLevel, sessionUtility)
        }

        // Metadata for avatar bot tracking
        val courseId = arguments?.getString("COURSE_ID")
        val courseName = arguments?.getString("COURSE_NAME")
        val assetName = arguments?.getString("ITEM_TITLE")
        val moduleName = arguments?.getString("MODULE_NAME")

        // Mobile asset ID for AvatarBot tracking
        assetId = arguments?.getString("ITEM_ID").toString()

        // The same flag also decides below whether WebViewBridge is exposed to the page.
        val showPullHandle = arguments?.getBoolean("SHOW_PULL_HANDLE", false) ?: false

        binding.pullHandle.visibility = View.GONE
        if (showPullHandle) {
            binding.pullHandle.visibility = View.VISIBLE
        }

        val showCustomTab = arguments?.getBoolean("SHOW_CUSTOM_TAB", false)

        // showCustomTab is nullable, so the tabs appear only when the argument is explicitly true.
        if (showCustomTab == true) {
            binding.composeView.setContent {
                    composeTabs(
                        onChatClick = { loadChatUrl() },
                        onNeedHelpClick = { loadHelpUrl() }
                    )
                }
                binding.composeView.visibility = View.VISIBLE
        }

        requireActivity().enableEdgeToEdge(binding.clMain, false)
        micInterface = MicJsInterface()
        binding.webView.apply {
            settings.apply {
                defaultTextEncodingName = "UTF-8"
                pluginState = WebSettings.PluginState.ON_DEMAND
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                loadsImagesAutomatically = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                displayZoomControls = false
                mediaPlaybackRequiresUserGesture = false
                loadsImagesAutomatically = true
                // With multiple windows enabled, window.open and target=_blank reach
                // onCreateWindow, which hands the new window to CheckoutUrlWebViewClient.
                setSupportMultipleWindows(true)
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }

        // Together with LOAD_NO_CACHE, these calls make every open of the fragment start from the
        // network with no cached pages, history or form data.
        binding.webView.clearCache(true)
        binding.webView.clearHistory()
        binding.webView.clearFormData()

        // CookieManager is process-wide, so this clears the cookies of every WebView in the app,
        // not only this one.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        // Exposed as window.AndroidClipboard for the clipboard override injected in
        // onPageFinished.
        binding.webView.addJavascriptInterface(
            ClipboardBridge(requireContext(), binding.webView),
            "AndroidClipboard"
        )

        // Exposed as window.MicJSInterface. The injected click listener calls onMicClicked, and
        // onRequestPermissionsResult later reads the interface through isMicClicked.
        binding.webView.addJavascriptInterface(micInterface, "MicJSInterface")

        // The three lambdas capture the argument metadata. They read ThreadIdCache, build JSON, or
        // write ThreadIdCache under assetId each time the bridge calls them.
        val bridge = WebViewBridge(
            binding.webView,
            { resolveAssetSlug() },
            { buildTrackingJson(courseId, courseName, assetName, moduleName) },
            { storeThreadIdOnUiThread(it) }
        )
        // Only added when showPullHandle is true, so pages opened without the pull handle have no
        // window.WebViewBridge.
        if (showPullHandle) {
            binding.webView.addJavascriptInterface(bridge, "WebViewBridge")
        }

        binding.webView.webViewClient = object : WebViewClient() {
            // Runs after every page load, including reloads after a token refresh or a permission
            // grant.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                binding.progressBar.visibility = View.GONE
                // After a reload caused by a permission grant, either window.initiateAICall or a
                // mic-button click is replayed once after 1000 ms. The flag is cleared at once so
                // that later loads do not repeat it. aiCallPending takes precedence if both flags
                // are set.
                if (aiCallPending) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        view?.evaluateJavascript("window.initiateAICall()", null)
                    }, 1000)
                    aiCallPending = false
                } else if (micInjectPending) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding.webView.evaluateJavascript(
                            """
    document.querySelectorAll('button').forEach(button => {
      const svg = button.querySelector('svg');
      if (svg && svg.getAttribute('data-icon') === 'microphone') {
        button.click();
      }
    });
""", null
                        )
                    }, 1000)
                    micInjectPending = false
                }
                // Runs on every load and attaches the onMicClicked listener to microphone buttons
                // present 1000 ms after the page finishes; buttons rendered later get no listener.
                Handler(Looper.getMainLooper()).postDelayed({
                    view?.evaluateJavascript(
                        "document.querySelectorAll('button').forEach(button => {\n" +
                                "  const svg = button.querySelector('svg');\n" +
                                "  if (svg && svg.getAttribute('data-icon') === 'microphone') {\n" +
                                "    button.addEventListener('click', function() {\n" +
                                "      window.MicJSInterface.onMicClicked();\n" +
                                "    });\n" +
                                "  }\n" +
                                "});", null
                    )
                }, 1000)

                // Below API 35, navigator.clipboard.writeText is replaced by a call into the
                // native clipboard bridge. From API 35 on, the page keeps its own implementation.
                if (Build.VERSION.SDK_INT < 35) {
                    view?.evaluateJavascript(
                        "navigator.clipboard.writeText = function(text) {\n" +
                                "    if (window.AndroidClipboard && window.AndroidClipboard.copyTextToClipboard) {\n" +
                                "        window.AndroidClipboard.copyTextToClipboard(text);\n" +
                                "    } else {\n" +
                                "        console.error('AndroidClipboard interface not available');\n" +
                                "    }\n" +
                                "}", null
                    )
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shows the bar for every navigation, including reloads started by refreshSession.
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // This callback also fires for subresources, so a failed image can hide the bar
                // while the main page is still loading.
                binding.progressBar.visibility = View.GONE
                Log.e(
                    "WebView Error1",
                    "HTTP error: ${error?.errorCode} for URL ${request?.url}"
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.e(
                    "WebView",
                    " HTTP error2: ${errorResponse?.statusCode} for URL ${request?.url}"
                )
                val url = request?.url.toString()
                // A 401 from any URL not ending in /s/microservice/token shows the progress bar
                // and starts refreshToken. The call does nothing while a refresh is already
                // running.
                if (errorResponse?.statusCode == 401 && !url.endsWith("/s/microservice/token")) {
                    binding.progressBar.visibility = View.VISIBLE
                    refreshToken()
                }
            }

            // Only URLs containing intercept=true, in any letter case, are taken over. A
            // logged-out user is sent to LoginActivity with a GO_TO_TAB extra, and the host
            // activity is finished. A logged-in user is sent back to chatUrl. All other URLs load
            // normally in this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    Log.e("loaded url1", url)
                    if (url.lowercase().contains("intercept=true")) {
                        if (!sessionUtility.isLoggedIn()) { // means user is not logged in
                            val loginIntent = Intent(requireContext(), LoginActivity::class.java).apply {
                                putExtra(
                                    "GO_TO_TAB",
                                    "GRAPHY_AI",
                                )
                            }
                            startActivity(loginIntent)
                            requireActivity().finish()
                            return false
                        }
                    }
                    if (url.lowercase().contains("intercept=true")) {
                        binding.webView.loadUrl(chatUrl!!)
                        return true
                    }
                }
                return false
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            // Creates a WebView that is never added to the layout. Its only job is to let
            // CheckoutUrlWebViewClient intercept the URLs the pop-up tries to load. Handing it
            // over through WebViewTransport and returning true tells WebView the window was
            // created.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?,
            ): Boolean {
                val newWebView = WebView(view!!.context)
                newWebView.webViewClient = CheckoutUrlWebViewClient(this@WebViewFragment)
                val transport = resultMsg?.obj as? WebView.WebViewTransport
                transport?.webView = newWebView
                resultMsg?.sendToTarget()
                return true
            }

            // Only requests that include audio capture are handled, and only audio is granted;
            // every other request is denied. If RECORD_AUDIO is not yet granted, the system prompt
            // is shown and this WebView request is left unanswered. onRequestPermissionsResult
            // then reloads the page instead of answering the request.
            override fun onPermissionRequest(request: PermissionRequest?) {
                activity?.runOnUiThread {
                    val resources = request?.resources
                    if (request != null && resources?.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) == true) {
                        val context = requireContext()
                        if (androidx.core.content.ContextCompat.checkSelfPermission(
                                context,
                                android.Manifest.permission.RECORD_AUDIO
                            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                        ) {
                            requestPermissions(
                                arrayOf(android.Manifest.permission.RECORD_AUDIO),
                                MIC_PERMISSION_REQUEST_CODE
                            )
                        } else {
                            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                        }
                    } else {
                        request?.deny()
                    }
                }
            }

            // Stores the callback and opens the picker. Returning true commits the fragment to
            // calling the callback later. fileChooserParams are not read, so the picker always
            // asks for images.
            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                fileCallback = callback
                openFilePicker()
                return true
            }
        }

        binding.webView.requestFocus()
        // The key listener is set after requestFocus, so BACK presses reach handleBackKey while
        // the WebView has focus.
        binding.webView.setOnKeyListener { v, keyCode, event -> // Prioritize back navigation within WebView
            handleBackKey(v, keyCode, event)
        }

        // Chat takes precedence over help, and help over url. For example, with
        // IS_SCENES_COMMUNITY true, both avatar URLs are empty and url is loaded.
        if (!chatUrl.isNullOrEmpty()) {
            Log.e("chatUrl", chatUrl)
            binding.webView.loadUrl(chatUrl)
        } else if (!helpUrl.isNullOrEmpty()) {
            Log.e("helpUrl", helpUrl)
            binding.webView.loadUrl(helpUrl)
        } else if (url.isNotEmpty()) {
            binding.webView.loadUrl(url.toString())
        }
    }

    fun extractCourseId(url: String): String? {
        val uri = url.toUri()
        val segments = uri.pathSegments

        return if (segments.size >= 2 && segments[0] == "single-checkout") {
            segments[1]
        } else null
    }

    // compose in fragment
    @Composable
    fun composeTabs(
        onChatClick: () -> Unit,
        onNeedHelpClick: () -> Unit
    ) {
        // Starts at 0, the Chat tab, which matches the chat URL that onViewCreated loads first
        // when it is available.
        var selectedIndex by remember { mutableStateOf(0) }
        val tabs = listOf("Chat with me", "Need help?")

        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 0.dp)
                .clip(RoundedCornerShape(50))
                .background(Color(0xFFF0F0F0))
        ) {
            // Empty indicator and divider lambdas remove the default underline. The selection is
            // shown only by each tab's white background.
            TabRow(
                selectedTabIndex = selectedIndex,
                modifier = Modifier
                    .height(40.dp)
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                containerColor = Color.Transparent,
                contentColor = Color.Black,
                indicator = {},
                divider = {}
            ) {
                tabs.forEachIndexed { index, title ->
                    val isSelected = selectedIndex == index
                    Box(
                        modifier = Modifier
                            .height(38.dp)
                            .clip(RoundedCornerShape(50))
                            .background(if (isSelected) Color.White else Color.Transparent)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Index 0 maps to chat and every other index maps to help. The
                                // click has no ripple because indication is null.
                                selectedIndex = index
                                if (index == 0) onChatClick() else onNeedHelpClick()
                            }
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = title,
                            color = if (isSelected) Color.Black else Color.DarkGray,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }

    private fun openFilePicker() {
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.type = "image/*"
        startActivityForResult(i, fileChooserRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("WebViewFragment", "onActivityResult called")
        if (requestCode == fileChooserRequestCode) {
            // The listener is notified for every picker result before the page receives the
            // result. A cancelled pick passes null to the callback, which tells the WebView
            // nothing was chosen.
            notifyInteractionListener()
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.data
                if (result != null) {
                    fileCallback?.onReceiveValue(arrayOf(result))
                    fileCallback = null
                }
            } else {
                fileCallback?.onReceiveValue(null)
                fileCallback = null
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MIC_PERMISSION_REQUEST_CODE) {
            // Every permission in the result must be granted; an empty array, as from a dismissed
            // dialog, counts as a denial. On a grant, a recorded mic click sets micInjectPending
            // and any other case sets aiCallPending. The page is then reloaded so onPageFinished
            // can replay the action.
            if (grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
                if (micInterface.isMicClicked()) {
                    micInjectPending = true
                } else {
                    aiCallPending = true
                }
                binding.webView.reload()
            } else {
                Toast.makeText(requireContext(), "Microphone permission denied", Toast.LENGTH_SHORT).show()
                // Resets the mic-click flag after a denial, so a later grant starts the AI call
                // instead of clicking the microphone button.
                micInterface.setMicClicked(false)
            }
        }
    }
}
