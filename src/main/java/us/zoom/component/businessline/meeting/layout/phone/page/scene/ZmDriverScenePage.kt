/*
 * Embeds a DriverFragment in a Compose scene page by creating a FragmentContainerView through
 * AndroidView. The fragment is then added, attached or detached through the attached activity's
 * fragment manager. The container view, its generated id and the fragment instance are held in
 * fields, so they outlive recomposition and are reused when the page enters composition again.
 * Entering composition adds or re-attaches the fragment under a fixed tag, and leaving composition
 * detaches it. onRequestClear removes the fragment and drops both cached references.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.DriverController
import us.zoom.proguard.DriverFragment
import us.zoom.proguard.PageHost
import us.zoom.proguard.startSafeTransaction

/**
 * Scene page that hosts the driver fragment inside a FragmentContainerView.
 */
class ZmDriverScenePage(
    private val controller: DriverController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmDriverScenePage"
    }

    private val fragmentTag = "ZmDriverFragmentTag"
    /**
     * The id is generated once per page instance, so the container view and every fragment
     * transaction refer to the same id.
     */
    private val containerId = View.generateViewId()
    private var fragment: Fragment? = null
    private var container: View? = null

    @Composable
    override fun MainPage() {
        super.MainPage()
        val modifier = Modifier.fillMaxSize()
        // The factory reuses the cached container, first removing it from any previous parent
        // because a View can have only one parent. Otherwise it creates a new container and caches
        // it.
        AndroidView(
            factory = { _ ->
                container?.let { (it.parent as? ViewGroup)?.removeView(it) }
                container ?: FragmentContainerView(controller.context).apply {
                    id = containerId
                }.also { container = it }
            },
            modifier = modifier
        )

        // The effect is keyed on Unit, so it runs once when MainPage enters composition, and its
        // onDispose runs once when MainPage leaves.
        DisposableEffect(Unit) {
            host.attachedActivity?.let { activity ->
                val f = activity.supportFragmentManager.findFragmentByTag(fragmentTag)
                // A lookup by tag decides the case. With no fragment under the tag, the cached
                // fragment or a new DriverFragment is added. A detached fragment is re-attached,
                // and an attached one is left alone.
                if (f == null) {
                    val newFragment = fragment ?: DriverFragment().also { fragment = it }
                    activity.startSafeTransaction {
                        setReorderingAllowed(true)
                        add(containerId, newFragment, fragmentTag)
                    }
                } else {
                    if (f.isDetached) {
                        activity.startSafeTransaction {
                            setReorderingAllowed(true)
                            attach(f)
                        }
                    }
                }
            }
            // Detaching rather than removing keeps the fragment in the manager, so the next
            // composition finds it by tag and re-attaches it.
            onDispose {
                host.attachedActivity?.let { activity ->
                    val f = activity.supportFragmentManager.findFragmentByTag(fragmentTag)
                    if (f != null && !f.isDetached) {
                        activity.startSafeTransaction {
                            setReorderingAllowed(true)
                            detach(f)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the cached fragment only when an activity is attached to the host. Both fields are
     * cleared either way, so a later composition builds a fresh container and fragment.
     */
    override fun onRequestClear() {
        super.onRequestClear()
        host.attachedActivity?.let { activity ->
            fragment?.let {
                activity.startSafeTransaction {
                    remove(it)
                }
            }
        }
        fragment = null
        container = null
    }

}
