package us.zoom.uicommon.fragment

/** A fragment that loads its data the first time it is shown (resumed and not hidden). */
abstract class ZMILazyLoadFragment : ZMFragment() {
    private var loaded = false

    abstract fun lazyLoadData()

    override fun onResume() {
        super.onResume()
        if (!loaded && !isHidden) {
            loaded = true
            lazyLoadData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !loaded && isResumed) {
            loaded = true
            lazyLoadData()
        }
    }
}
