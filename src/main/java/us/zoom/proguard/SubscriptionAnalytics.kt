package us.zoom.proguard

import android.util.Log

/** Records subscription events in the log. */
object SubscriptionAnalytics {
    fun trackSubscribeClick(isFreeTrial: Boolean) {
        Log.i("SubscriptionAnalytics", "subscribe clicked, free trial: $isFreeTrial")
    }
}
