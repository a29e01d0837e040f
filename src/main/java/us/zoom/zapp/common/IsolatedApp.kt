/*
 * Holds one isolated web app: its web view, its bridge to the hosting fragment, its built feature
 * set and a lifecycle it drives itself. configureFeatures must run first, since it sets up
 * viewModelStoreOwner, the logic bridge and webviewWrapper that the web view, viewModel, guid and
 * appInst rely on, and then sends the init parameters to the wrapper. A fragment attaches and
 * detaches itself and forwards its start, resume, pause, stop and visibility changes here, which
 * become events on lifecycleRegistry. onAppCreated subscribes to the view model's navigation
 * events and routes each through the helper's interceptor and navigator.
 */
package us.zoom.zapp.common

import android.content.Context
import android.webkit.WebSettings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import us.zoom.hybrid.protos.ZmHybridProtos
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.proguard.AppContextProvider
import us.zoom.proguard.AppLog
import us.zoom.proguard.IsolatedAppFeatures
import us.zoom.proguard.IsolatedAppHelper
import us.zoom.proguard.IsolatedAppViewModel
import us.zoom.proguard.LogicBridge
import us.zoom.proguard.ViewModelCallback
import us.zoom.proguard.WebviewWrapper
import us.zoom.proguard.WebviewWrapperImpl
import us.zoom.zapp.common.jni.ZappCommonCallback

/**
 * 负责管理生命周期以及各种功能服务
 */
abstract class IsolatedApp(val appName: String) : LifecycleOwner {

    companion object {
        private const val TAG = "IsolatedApp"
    }

    /**
     * Created by createWebView on first read; if that returns null the field stays null and the
     * next read tries again. Reading it before configureFeatures throws, because webviewWrapper is
     * still uninitialized.
     */
    var webView: ZmSafeWebView? = null
        get() {
            var webView: ZmSafeWebView? = field
            if (webView == null) {
                webView = createWebView()
                field = webView
            }
            return webView
        }
        private set

    var fragment: IsolatedAppFragment? = null

    var context: Context? = null

    protected lateinit var viewModelStoreOwner: IsolatedAppViewModelStoreOwner

    private lateinit var logicBridge: LogicBridge

    private val lifecycleRegistry: LifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    /**
     * Comes from the store owner passed to configureFeatures.
     */
    val appInst: IsolatedAppInst
        get() = viewModelStoreOwner.appInst

    lateinit var webviewWrapper: WebviewWrapper

    /**
     * ViewModelProvider returns the instance already held in the owner's store, so repeated reads
     * yield the same view model while that store keeps it.
     */
    open val viewModel: IsolatedAppViewModel
        get() = ViewModelProvider(viewModelStoreOwner).get(IsolatedAppViewModel::class.java)

    /**
     * 获取应用的guid
     * @return 应用的guid
     */
    val guid: String get() = webviewWrapper.fetchGuid()

    val commonCallback: ZappCommonCallback
        get() = features.commonCallback()

    abstract fun buildFeatures(featureBuilder: IsolatedAppFeatures.Builder)

    /**
     * 用来获取zapp集成的这些服务相关对象
     */
    lateinit var features: IsolatedAppFeatures
        private set

    override fun getLifecycle(): LifecycleRegistry {
        return lifecycleRegistry
    }

    /**
     * 创建 WebView
     * @return WebView 实例
     */
    open fun createWebView(): ZmSafeWebView? {
        return webviewWrapper.createWebView(AppContextProvider.appContext())
    }

    /**
     * The steps depend on their order: each uses objects made by earlier ones, e.g. reading
     * webView below calls createWebView on the wrapper created just above.
     */
    fun configureFeatures(viewModelStoreOwner: IsolatedAppViewModelStoreOwner) {
        this.viewModelStoreOwner = viewModelStoreOwner
        logicBridge = LogicBridge(this)
        webviewWrapper = WebviewWrapperImpl(logicBridge)
        // The subclass adds its features to the builder before build() fixes them in features.
        IsolatedAppFeatures.Builder(this).apply {
            buildFeatures(this)
            this@IsolatedApp.features = build()
        }
        webviewWrapper.setup()
        webviewWrapper.bindViewModel(viewModel)
        // Forces the web view into existence and attaches it to the wrapper.
        webView?.let {
            configureWebView(it)
        }
        // 初始化webview模块
        val params = ZmHybridProtos.UnifyWebViewInitPara.newBuilder().apply {
            instName = appName
            unifyWebViewAppType = IsolatedAppHelper.config(this@IsolatedApp).unifyAppType()
            homeUrl = IsolatedAppHelper.config(this@IsolatedApp).homeUrl()
            var allowDomains: Collection<String>? = IsolatedAppHelper.config(this@IsolatedApp).allowDomains()
            // An empty collection is treated like none, so nothing is added to the allow-domain
            // list; a collection of three domains is added whole.
            if (allowDomains!!.isEmpty()) {
                allowDomains = null
            }
            allowDomains?.let {
                addAllAllowDomainList(it)
            }
            userAgentSuffix = IsolatedAppHelper.config(this@IsolatedApp).userAgentSuffix()
        }.build()
        webviewWrapper.initialize(params)
        viewModel.setCallback(ViewModelCallback(this))
    }

    /**
     * 绑定fragment
     */
    fun attachFragment(fragment: IsolatedAppFragment) {
        // Only one fragment is attached at a time; a new one replaces the old after the old is
        // detached through the bridge.
        if (this.fragment != null) {
            AppLog.log("attach fragment before detach previous fragment")
            detachFragment(this.fragment!!)
        }
        this.fragment = fragment
        // Keeps the application context rather than the activity, and leaves it set after detach.
        fragment.activity?.let {
            this.context = it.applicationContext
        }
        logicBridge.attach(fragment)
    }

    fun detachFragment(fragment: IsolatedAppFragment) {
        // A stale call is ignored: if fragment A's onDestroy runs after fragment B attached, A no
        // longer matches and B stays attached.
        if (this.fragment != fragment) {
            return
        }
        logicBridge.detach(fragment)
        this.fragment = null
    }

    fun unregister() {
        // appInst reads viewModelStoreOwner, so this needs configureFeatures to have run.
        appInst.appManager.remove(this)
    }

    open fun onWebViewReady(webview: ZmSafeWebView) {

    }

    open fun configureWebView(webView: ZmSafeWebView) {
        webviewWrapper.attachWebView(webView)
        webView.settings.run {
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    fun navigate(url: String, headers: Map<String, String>) {
        IsolatedAppHelper.navigator(this)
            .navigate(url, headers)
    }

    open fun onAppCreated() {
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        viewModel.attachApp(this)
        // Observed with this app as lifecycle owner, so delivery follows the events that onStart,
        // onStop and onAppDestroyed dispatch through lifecycleRegistry.
        viewModel.navigationEvents.observe(this) {
            // Allow-domain rules are set before navigating so the new page's requests are checked
            // against them in shouldInterceptRequest.
            IsolatedAppHelper.interceptor(this)
                .setAllowDomains(it.isAllowDomains, it.domainsList)
            IsolatedAppHelper.navigator(this)
                .navigate(it.url, it.headers.headersMap)
        }
    }

    open fun onAppDestroyed() {
        // Moving to DESTROYED first ends lifecycle-bound observers such as the navigation one
        // before the view model is released.
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewModel.release()
    }

    fun onPause() {
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    fun onResume() {
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    fun onStart() {
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    fun onStop() {
        getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    open fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            webviewWrapper.show()
        } else {
            webviewWrapper.hide()
        }
    }

    /**
     * The field is replaced even by null, so after a failed creation the next read of webView
     * tries again. A new view is placed in the current fragment's container, reported to
     * onWebViewReady and then configured.
     */
    fun recreateWebView() {
        val webView = createWebView()
        this.webView = webView
        if (webView == null) {
            return
        }
        fragment?.attachWebView(webView)
        onWebViewReady(webView)
        configureWebView(webView)
    }

    /**
     * Releases and disposes the wrapper and cleans up the current view but keeps the field, so
     * webView still returns that same instance afterwards.
     */
    fun resetWebView() {
        webviewWrapper.release()
        webviewWrapper.dispose()
        webView?.cleanup()
    }
}
