package us.zoom.uicommon.fragment

import androidx.fragment.app.Fragment

/** The base of the app's fragments. */
open class ZMFragment : Fragment()
