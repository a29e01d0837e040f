/*
 * Abstract fragment base that creates an isolated app from the subclass-supplied factory before
 * the superclass's onCreate runs, and records the instance name and the new app's guid in the
 * arguments. It inflates a fixed layout with a title bar, back button, title text and an app
 * container, and returns that container as the webview anchor parent. The title and the title-bar
 * visibility can be set before or after the view exists: the setters update the view when it is
 * present, and onViewCreated reapplies the stored values. Navigation and open calls are forwarded
 * to the app cast to ZappCommonIsolatedApp.
 */
package us.zoom.zapp.common.zapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import us.zoom.proguard.AppParams
import us.zoom.proguard.IsolatedAppFactory
import us.zoom.proguard.LauncherParams
import us.zoom.proguard.ZappCommonIsolatedApp
import us.zoom.videomeetings.R
import us.zoom.zapp.common.IsolatedAppFragment

/**
 * Should implement a Fragment extend from [AbsZappCommonAppFragment] to present Zapp UI in the client.
 */
abstract class AbsZappCommonAppFragment : IsolatedAppFragment() {

    /**
     * When no view exists yet, the setter only stores the value, and onViewCreated later copies it
     * into the title text.
     */
    var title: String? = null
        set(value) {
            field = value
            getTitleView()?.text = value
        }

    /**
     * Hidden by default; true maps to GONE so the bar takes no layout space, and false maps to
     * VISIBLE.
     */
    var isHideTitleBar: Boolean = true
        set(value) {
            field = value
            getTitleBarView()?.visibility = if (value) View.GONE else View.VISIBLE
        }

    abstract fun onBackPressed()
    abstract fun getIsolatedAppFactory(): IsolatedAppFactory<*>

    /**
     * These lookups return null before the view is inflated or after it is destroyed, so every
     * caller uses a safe call.
     */
    private fun getBackView() = view?.findViewById<View>(R.id.btnBack)
    private fun getTitleBarView() = view?.findViewById<View>(R.id.titleBar)
    private fun getTitleView() = view?.findViewById<TextView>(R.id.txtTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the no-argument lookup returns null, the instance is derived from the fragment
        // arguments instead.
        val zappAppInst = zappAppInst() ?: zappAppInst(arguments)
        val isolatedAppFactory = zappAppInst.appManager.createApp(getIsolatedAppFactory())
        // These keys are written before super.onCreate, so they are already in the bundle when it
        // runs. If the fragment has no arguments bundle, neither key is written.
        arguments?.putString("app.inst", zappAppInst.name())
        arguments?.putString("service.id", isolatedAppFactory.guid)
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_new_internal_app, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the app only after the superclass has finished its own teardown.
        app.unregister()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBackView()?.setOnClickListener {
            onBackPressed()
        }
        getTitleView()?.text = title
        getTitleBarView()?.visibility = if (isHideTitleBar) View.GONE else View.VISIBLE
    }

    override fun findWebviewAnchorParentView(): ViewGroup? {
        return view?.findViewById<ViewGroup>(R.id.app_container)
    }

    /**
     * This is an unchecked cast that throws ClassCastException if app is another type; navigate,
     * openApp and openLauncher all go through it.
     */
    fun getCommonApp() = app as ZappCommonIsolatedApp
    fun navigate(url: String, headers: Map<String, String> = emptyMap()) {
        getCommonApp().navigate(url, headers)
    }

    fun openApp(appParams: AppParams) {
        getCommonApp().viewModel.openApp(
            appParams, app.commonCallback
        )
    }

    fun openLauncher(launcherParam: LauncherParams) {
        getCommonApp().viewModel.openLauncher(
            launcherParam, app.commonCallback
        )
    }
}
