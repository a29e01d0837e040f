package us.zoom.zapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.zoom.uicommon.fragment.ZMFragment
import us.zoom.unite.logic.UniteFragmentLogic

/**
 * A mini-app's page: the web page at the URL in its arguments ("url"), in the unite web container,
 * whose scripts call the functions that UniteJsApiRegister registers. A new intent loads its URL.
 */
class ZappAppFragment : ZMFragment() {
    companion object {
        const val ARG_URL = "url"
    }

    private val logic = object : UniteFragmentLogic<ZappAppFragment>(this) {
        override fun getHomeUrl(): String? = arguments?.getString(ARG_URL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        logic.onCreateView(inflater, container, savedInstanceState)

    fun onNewIntent(args: Bundle?) {
        args?.getString(ARG_URL)?.let { logic.load(it) }
    }

    override fun onPause() {
        super.onPause()
        logic.onPause()
    }

    override fun onDestroyView() {
        logic.release()
        super.onDestroyView()
    }
}
