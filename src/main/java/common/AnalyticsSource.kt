package common

/** Where the user entered the current purchase flow (a screen's name), sent with analytics events. */
object AnalyticsSource {
    var value: String? = null

    @JvmStatic
    fun get(): String? = value
}
