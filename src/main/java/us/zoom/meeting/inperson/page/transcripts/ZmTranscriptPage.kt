/*
 * Hosts the in-person transcripts screen as a fragment at the /f2f/transcripts route. The screen's
 * behavior lives in a TranscriptLogic instance bound to this fragment. The lifecycle, result and
 * permission callbacks here run the framework's handling first and then pass the same arguments to
 * that object. The fragment itself only colors the status bar. A nested service lets the router
 * send the exported transcripts page value to this route.
 */
package us.zoom.meeting.inperson.page.transcripts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import us.zoom.annotation.ZmRoute
import us.zoom.bridge.core.interfaces.service.PathReplaceInterceptorRegisterService
import us.zoom.module.api.navigation.ExportablePageEnum
import us.zoom.proguard.DarkModeUtil
import us.zoom.proguard.DebugLog
import us.zoom.proguard.PathReplaceInterceptor
import us.zoom.proguard.StatusBarUtil
import us.zoom.proguard.TranscriptLogic
import us.zoom.proguard.WindowUtil
import us.zoom.uicommon.fragment.ZMFragment
import us.zoom.videomeetings.R

@ZmRoute(path = "/f2f/transcripts", group = "f2f", name = "ZmTranscriptPage")
class ZmTranscriptPage : ZMFragment() {

    /**
     * Created along with the fragment, before any lifecycle callback, so every forwarded call
     * below reaches the same instance for the fragment's whole life.
     */
    private val transcriptLogic = TranscriptLogic(this)

    companion object {
        private const val TAG = "ZmTranscriptPage"
    }

    /**
     * Read fresh from the arguments on each access; null when the fragment has no arguments or
     * they hold no "rawUrl" string.
     */
    val url: String?
        get() = arguments?.getString("rawUrl")

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The show flag is true only outside dark mode, while the requested color stays white in
        // both cases.
        val show = !DarkModeUtil.isDarkMode()
        val statusBarColor = R.color.zm_white
        val isTablet = WindowUtil.isTablet(this.activity)
        // Return early when the fragment is detached, since resolving the color resource needs a
        // Context.
        if (activity == null) {
            return
        }
        StatusBarUtil.setStatusBarColor(
            activity,
            show,
            ContextCompat.getColor(activity, statusBarColor),
            isTablet
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        transcriptLogic.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transcriptLogic.onCreate(savedInstanceState, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DebugLog.e(TAG, "onCreateView")
        // The view comes entirely from TranscriptLogic; this fragment inflates no layout of its
        // own.
        return transcriptLogic.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        transcriptLogic.onDestroy()
    }

    override fun onDestroyView() {
        // Unlike most forwarders here, the log comes before super, but the logic is still told
        // only after the framework has torn the view down.
        DebugLog.e(TAG, "onDestroyView")
        super.onDestroyView()
        transcriptLogic.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        DebugLog.e(TAG, "onHiddenChanged ")
        super.onHiddenChanged(hidden)
        transcriptLogic.onHiddenChanged(hidden)
    }

    override fun onPause() {
        DebugLog.e(TAG, "onPause ")
        super.onPause()
        transcriptLogic.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        transcriptLogic.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        DebugLog.e(TAG, "onResume ")
        super.onResume()
        transcriptLogic.onResume()
    }

    /**
     * Has its own route so the router can look it up; it maps one exported page value onto the
     * fragment route above.
     */
    @ZmRoute(path = "/f2f/transcriptsPathReplace")
    class ZMTranscriptPathReplaceService : PathReplaceInterceptorRegisterService {
        override fun registerPathReplaceInterceptor(
            pathReplaceInterceptorMap: MutableMap<String, PathReplaceInterceptor>
        ) {
            // Keyed by the transcripts page value, so an entry already stored under that key in
            // the map is overwritten.
            pathReplaceInterceptorMap[ExportablePageEnum.TRANSCRIPTS.uiVal] =
                object : PathReplaceInterceptor() {
                    override fun replace(path: String): String = "/f2f/transcripts"

                    // Matches only the exact page value: a path equal to TRANSCRIPTS.uiVal is
                    // rewritten to /f2f/transcripts, and any other path returns false.
                    override fun watch(path: String): Boolean =
                        ExportablePageEnum.TRANSCRIPTS.uiVal == path
                }
        }
    }
}
