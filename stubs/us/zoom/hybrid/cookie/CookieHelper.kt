// Stand-in for the hybrid web SDK's cookie helper (the maker's SDK is not served): it keeps the one
// listener that is told when the SDK's cookies change; this stand-in sets no cookies of its own.
package us.zoom.hybrid.cookie

/** A cookie the SDK set, and who is told of changes. */
class RealCookie(val url: String, val value: String) {
    fun interface Listener {
        fun onCookieChanged(cookie: RealCookie)
    }
}

class CookieHelper private constructor() {
    private var listener: RealCookie.Listener? = null

    fun setListener(listener: RealCookie.Listener?) {
        this.listener = listener
    }

    companion object {
        private val instance = CookieHelper()

        @JvmStatic fun getInstance(): CookieHelper = instance
    }
}
