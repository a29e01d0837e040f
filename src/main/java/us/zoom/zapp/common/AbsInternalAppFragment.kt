/*
 * Supplies a ready-made fragment for internal isolated apps: it inflates a layout with a title
 * bar, back button and app container, and creates its own app before the parent fragment looks it
 * up. onCreate registers a new app through the subclass's isolatedAppFactory and writes the
 * instance name and app guid into the arguments, which IsolatedAppFragment.onCreate then reads to
 * find and attach the app. Title and title-bar visibility are kept in fields and pushed to the
 * views whenever they exist, and onDestroy unregisters the app after the parent has detached it.
 */
package us.zoom.zapp.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import us.zoom.proguard.IsolatedAppFactory
import us.zoom.videomeetings.R

abstract class AbsInternalAppFragment : IsolatedAppFragment() {

    /**
     * Defaults to true, so the title bar starts GONE until a subclass sets isHideTitleBar to
     * false.
     */
    private var mIsHideTitleBar = true

    // region getViews
    private fun getTitleBarView(): View? {
        return view?.findViewById(R.id.titleBar)
    }

    private fun getTitleView(): TextView? {
        return view?.findViewById(R.id.txtTitle)
    }

    private fun getBackView(): View? {
        return view?.findViewById(R.id.btnBack)
    }
    // endregion

    // region properties
    var title: String? = null
        set(value) {
            // The view may not exist yet when this is set; onViewCreated applies the stored value
            // again.
            field = value
            getTitleView()?.text = value
        }

    abstract val isolatedAppFactory: IsolatedAppFactory<*>

    var isHideTitleBar: Boolean
        get() = mIsHideTitleBar
        set(value) {
            mIsHideTitleBar = value
            getTitleBarView()?.run {
                this.visibility = if (value) View.GONE else View.VISIBLE
            }
        }
    // endregion

    // region abstract
    abstract fun onBackPressed()
    // endregion

    fun navigate(url: String, headers: Map<String, String> = emptyMap()) {
        // Passes through the attached app, which hands the URL and headers to the helper's
        // navigator; app must have been assigned in onCreate.
        app.navigate(url, headers)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_internal_app, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Uses the subclass's instance or, when that is null, the one named in the arguments
        // (PT_INST if absent).
        val appInst = zappAppInst() ?: zappAppInst(arguments)
        val newApp = appInst.appManager.create(isolatedAppFactory)
        // These writes must come before super.onCreate, which reads ARGS_KEY_SERVICE_ID and looks
        // the app up in the same instance's appManager.
        arguments?.putString(ARGS_KEY_APP_INST, appInst.name)
        arguments?.putString(ARGS_KEY_SERVICE_ID, newApp.guid)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // super.onDestroy detaches this fragment from the app first; only then is the app removed
        // from its manager.
        super.onDestroy()
        app.unregister()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBackView()?.setOnClickListener {
            onBackPressed()
        }
        getTitleView()?.text = title
        getTitleBarView()?.run {
            visibility = if (isHideTitleBar) View.GONE else View.VISIBLE
        }
    }

    // region override methods
    override fun findWebviewAnchorParentView(): ViewGroup? {
        // IsolatedAppFragment.attachWebView clears this container and adds the web view to it at
        // full size.
        return view?.findViewById(R.id.app_container)
    }
    // endregion
}
