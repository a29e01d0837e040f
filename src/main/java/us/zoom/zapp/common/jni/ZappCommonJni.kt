/*
 * Drives the native app framework from Kotlin. Native libraries and native state are set up lazily
 * on the first public call. Each request is then logged, checked to run on the main thread where
 * asserted, and forwarded to an external function, with launch parameters encoded as protobuf
 * bytes. A map from webview guid to ZappCommonSink keeps the current sink for each guid, and its
 * native pointer is handed over so native callbacks reach the latest ZappCommonCallback.
 * getAppInLabByIndex skips the main-thread assertion and decodes a protobuf reply.
 */
package us.zoom.zapp.common.jni

import java.util.HashMap
import us.google.protobuf.InvalidProtocolBufferException
import us.zoom.proguard.AppLogger
import us.zoom.proguard.AppParams
import us.zoom.proguard.DarkModeUtil
import us.zoom.proguard.LauncherParams
import us.zoom.proguard.ZappCommonApi
import us.zoom.zapp.protos.ZappProtos.OpenLauncherExtraPara
import us.zoom.zapp.protos.ZappProtos.ZappOpenAppParam
import us.zoom.zapp.protos.ZappProtos.ZappOpenLauncherParam
import us.zoom.zapp.protos.ZappProtos.ZoomLabAppInfo

class ZappCommonJni(private val debugMode : Boolean) : ZappCommonApi {

    companion object {
        private const val TAG = "ZappCommonJni"
    }

    /**
     * Set by initialize and cleared by uninitialize, so library loading and native setup run once
     * per initialize cycle.
     */
    private var initialized = false

    /**
     * Holds the Kotlin sink object for each guid while its native pointer is in use. The open and
     * update paths read and write it only after their main-thread assertions.
     */
    private val sinks = HashMap<String, ZappCommonSink>()

    private val webViewDelegate = ZappWebViewDelegate()

    private fun ensureInitialized() {
        if (!initialized) {
            initialize()
        }
    }

    fun initialize() {
        if (initialized) {
            return
        }
        initialized = true
        // Both libraries are loaded before any native call. Then the WebView delegate is
        // registered, and native state is set up with the debug flag.
        System.loadLibrary("zAppJNI")
        System.loadLibrary("zApp")

        // 注册webview jni delegate
        webViewDelegate.nativeInit()

        nativeInit(debugMode)
    }

    override fun openApp(webviewGuid: String, openAppParam: AppParams, zappCallback: ZappCommonCallback): Boolean {
        AppLogger.getLogger().i(TAG, "openApp, guid: $webviewGuid, openAppParam: $openAppParam")
        ensureInitialized()
        AppLogger.assertMainThread("openApp must be called in main thread")
        // Building the sink allocates its native peer and attaches it to zappCallback. Storing it
        // under the guid replaces any earlier sink for that guid, which is unbound first.
        sinks[webviewGuid]?.unbindWebview(webviewGuid)
        val sink = ZappCommonSink(zappCallback).apply {
            this.bindWebview(webviewGuid)
        }
        sinks[webviewGuid] = sink

        // Each AppParams field is copied into its matching proto field, and the extraParas entries
        // are merged into the proto map with putAll.
        val openAppParamProto = ZappOpenAppParam.newBuilder()
            .setAppId(openAppParam.appId)
            .setAction(openAppParam.action)
            .setRunningEnv(openAppParam.runningEnv)
            .setAllowAllWhiteDomains(openAppParam.allowAllWhiteDomains)
            .setInvitationUUID(openAppParam.invitationUUID)
            .setOpenPurpose(openAppParam.openPurpose)
            .setIsTransferredApp(openAppParam.isTransferredApp)
            .setTargetUrl(openAppParam.targetUrl)
            .setNeedNavigate(openAppParam.needNavigate)
            .setType(openAppParam.type)
            .setNavigationCheckType(openAppParam.navigationCheckType)
            .putAllExTraParas(openAppParam.extraParas)
            .setRoutingUrl(openAppParam.routingUrl)
            .setLocation(openAppParam.location).build()
        val openAppParamByteArray = openAppParamProto.toByteArray()
        // The sink's native pointer is passed along with the guid and the encoded parameters, and
        // the native result is returned as is.
        return OpenAppImpl(webviewGuid, openAppParamByteArray, sink.nativePtr)
    }

    override fun getLauncherAppId(runningEnv: Int): String {
        AppLogger.getLogger().i(TAG, "getLauncherAppId, runningEnv: $runningEnv")
        ensureInitialized()
        AppLogger.assertMainThread("getLauncherAppId must be called in main thread")
        return GetLauncherAppIdImpl(runningEnv)
    }

    override fun openAppLauncher(
        webviewGuid: String,
        openLauncherParam: LauncherParams,
        zappCallback: ZappCommonCallback
    ): Boolean {

        AppLogger.getLogger().i(TAG, "openAppLauncher, guid: $webviewGuid, launcherParam: $openLauncherParam")
        ensureInitialized()

        AppLogger.assertMainThread("openAppLauncher must be called in main thread")
        // Same replace-and-bind step as openApp: a sink already stored for this guid is unbound
        // before the new one takes its place.
        sinks[webviewGuid]?.unbindWebview(webviewGuid)
        val sink = ZappCommonSink(zappCallback).apply {
            this.bindWebview(webviewGuid)
        }
        sinks[webviewGuid] = sink

        // The appId, channelId and inClientOauthUrl values go into a nested OpenLauncherExtraPara
        // rather than into the top-level message.
        val openAppLauncherParamProto = ZappOpenLauncherParam.newBuilder()
            .setRunningEnv(openLauncherParam.runningEnv)
            .setPurpose(openLauncherParam.purpose)
            .setNeedNavigate(openLauncherParam.needNavigate)
            .setExtraParas(
                OpenLauncherExtraPara.newBuilder()
                    .setAppId(openLauncherParam.appId)
                    .setChannelId(openLauncherParam.channelId)
                    .setInClientOauthUrl(openLauncherParam.inClientOauthUrl)
                    .build()
            )
            .build()

        val openAppLauncherParamByteArray = openAppLauncherParamProto.toByteArray()
        return OpenAppLauncherImpl(webviewGuid, openAppLauncherParamByteArray, sink.nativePtr)
    }

    override fun refreshApp(webviewGuid: String, refreshType: Int): Boolean {
        AppLogger.getLogger().i(TAG, "refreshApp, guid: $webviewGuid, refreshType: $refreshType")
        ensureInitialized()

        AppLogger.assertMainThread("refreshApp must be called in main thread")
        return RefreshAppImpl(webviewGuid, refreshType)
    }

    override fun handleNonAppWebMessage(webviewGuid: String, message: String, runningEnv: Int) {
        AppLogger.getLogger().i(TAG, "handleNonAppWebMessage, runningEnv: $runningEnv, message: $message, webviewGuid: $webviewGuid")
        ensureInitialized()

        AppLogger.assertMainThread("handleNonAppWebMessage must be called in main thread")
        HandleNonAppWebMessageImpl(webviewGuid, message, runningEnv)
    }

    /**
     * 更新C++侧持有的ZappCommonSink
     */
    override fun updateAppCallback(webviewGuid: String, callback: ZappCommonCallback?) {
        AppLogger.getLogger().i(TAG, "updateAppCallback, webviewGuid: $webviewGuid，" +
                " zappCallback: $callback")

        ensureInitialized()

        AppLogger.assertMainThread("updateAppCallback must be called in main thread")

        // A null callback removes the map entry and passes 0 as the native pointer.
        if (callback == null) {
            sinks.remove(webviewGuid)
            UpdateAppSink(webviewGuid, 0)
            return
        }

        val originSink = sinks[webviewGuid]
        // A sink attaches itself to its callback when built, so passing the same callback that
        // openApp used for this guid finds the same sink here and returns without calling native.
        if (originSink != null && originSink == callback.getSink()) {
            AppLogger.getLogger().i(TAG, "updateAppCallback: callback is not changed, ignore")
            return
        }

        originSink?.unbindWebview(webviewGuid)
        // Otherwise the old sink is unbound first. A new sink is built, which points
        // callback.getSink() at it, and is then stored and sent to native.
        val sink = ZappCommonSink(callback).apply {
            bindWebview(webviewGuid)
        }
        sinks[webviewGuid] = sink
        UpdateAppSink(webviewGuid, sink.nativePtr)
    }

    override fun getAppInLabByIndex(appIndex: Int): ZoomLabAppInfo {
        AppLogger.getLogger().i(TAG, "getAppInLabByIndex, appIndex: $appIndex")
        ensureInitialized()

        // Dark mode is read on every call, not cached.
        val appInLabBytes = GetAppInLabByIndex(appIndex, isDarkMode = DarkModeUtil.isDarkMode())
        // A null reply and unparseable bytes both become an empty ZoomLabAppInfo, so callers never
        // see null or a parse exception.
        val appInLabInfo = if (appInLabBytes == null) {
            ZoomLabAppInfo.newBuilder().build()
        } else {
            try {
                ZoomLabAppInfo.parseFrom(appInLabBytes)
            } catch (e: InvalidProtocolBufferException) {
                ZoomLabAppInfo.newBuilder().build()
            }
        }

        return appInLabInfo
    }

    /**
     * After this, the next public call runs initialize again. loadLibrary does nothing for a
     * library that is already loaded, so only the delegate and native init repeat. The sinks map
     * is left as it is.
     */
    fun uninitialize() {
        if (initialized) {
            nativeUninit()
            initialized = false
        }
    }

    private external fun nativeInit(debugMode: Boolean)
    private external fun nativeUninit()
    private external fun OpenAppImpl(webviewGuid: String, openAppParamByteArray: ByteArray, callbackNativePtr: Long): Boolean
    private external fun GetLauncherAppIdImpl(runningEnv: Int): String
    private external fun OpenAppLauncherImpl(webviewGuid: String, openAppLauncherParam: ByteArray, callbackNativePtr: Long): Boolean
    private external fun RefreshAppImpl(webviewGuid: String, refreshType: Int): Boolean
    private external fun HandleNonAppWebMessageImpl(webviewGuid: String, message: String, runningEnv: Int)
    private external fun UpdateAppSink(webviewGuid: String, callbackNativePtr: Long)
    private external fun GetAppInLabByIndex(appIndex: Int, isDarkMode: Boolean): ByteArray?
}
