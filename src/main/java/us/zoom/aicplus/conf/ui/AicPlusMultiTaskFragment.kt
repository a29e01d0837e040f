/*
 * Hosts a multitasking page as a fragment that hands its lifecycle, activity-result and permission
 * callbacks to a MultiTaskLogic built at construction. The logic owns the view: onCreateView asks
 * it for the view, then attaches the host activity's window when there is one. Container state
 * flows through the callback the logic reports via hostCallback(). onStart prepares that callback
 * and pushes its current state, and notifyContainerStateChanged maps each new state through it
 * before updating the logic.
 */
package us.zoom.aicplus.conf.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.zoom.proguard.MultiTaskCallback
import us.zoom.proguard.MultiTaskFragmentHost
import us.zoom.proguard.MultiTaskHelper
import us.zoom.proguard.MultiTaskLogic
import us.zoom.proguard.TopbarView
import us.zoom.uicommon.fragment.ZMFragment
import us.zoom.uicommon.model.ZmMultitaskingContainerStateEnum
import us.zoom.unite.logic.UniteBaseUi

class AicPlusMultiTaskFragment : ZMFragment(), MultiTaskFragmentHost {
    private val multiTaskLogic: MultiTaskLogic

    init {
        // The logic is built in init, so it exists before any lifecycle override calls it. The
        // page params hide the title.
        val baseUi = UniteBaseUi.UniteBaseUiBuilder(this)
            .setPageParams(UniteBaseUi.UniteBaseUiBuilder.PageParams()
                .setShowTitle(false)
            )
        
        val multiTaskHelper = MultiTaskHelper(this, baseUi)
        multiTaskLogic = MultiTaskLogic(this, multiTaskHelper, true)
    }

    override fun notifyContainerStateChanged(state: ZmMultitaskingContainerStateEnum?) {
        // A null state is ignored. Nothing happens while the logic reports no host callback;
        // otherwise the callback turns the enum into the second value passed with it.
        state?.let { containerState ->
            // Update the container state in the logic
            val hostCallback = multiTaskLogic.hostCallback()
            if (hostCallback != null) {
                multiTaskLogic.updateContainerState(containerState, hostCallback.stateFor(containerState))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        multiTaskLogic.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        multiTaskLogic.onCreateLogic(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = multiTaskLogic.createView(inflater, container, savedInstanceState)
        // activity is null when the fragment is detached, and then no window is attached.
        activity?.let { hostActivity ->
            multiTaskLogic.attachWindow(hostActivity.window)
        }
        return view
    }

    override fun onDestroy() {
        // Teardown calls the logic before super, the reverse of the create, start and resume
        // hooks, which call super first.
        multiTaskLogic.onDestroyLogic()
        super.onDestroy()
    }

    override fun onDestroyView() {
        multiTaskLogic.onDestroyViewLogic()
        super.onDestroyView()
    }

    override fun onGetTopbarView(context: Context): TopbarView? {
        // Returning null means this fragment supplies no top bar.
        return null
    }

    override fun onPause() {
        super.onPause()
        multiTaskLogic.onPauseLogic()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, 
        permissions: Array<out String>, 
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        multiTaskLogic.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        multiTaskLogic.onResumeLogic()
    }

    override fun onSofKeyboardOpen() {
    }

    override fun onSoftKeyboardClosed() {
    }

    override fun onStart() {
        super.onStart()
        // prepare() runs before the state is read. The push goes through
        // notifyContainerStateChanged, so a null containerState() is ignored there.
        multiTaskLogic.hostCallback()?.let { logicCallback ->
            logicCallback.prepare()
            notifyContainerStateChanged(logicCallback.containerState())
        }
    }

    override fun setCallback(callback: MultiTaskCallback?) {
        multiTaskLogic.setHostCallback(callback)
    }
}
