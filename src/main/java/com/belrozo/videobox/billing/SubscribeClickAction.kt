/*
 * Runs the subscribe callback first and then records the click with the free-trial flag, so if the
 * callback throws, nothing is tracked.
 */
package com.belrozo.videobox.billing

import us.zoom.proguard.SubscriptionAnalytics

internal class SubscribeClickAction(
     private val onSubscribeClicked: () -> Unit,
     private val isFreeTrial: Boolean
) : () -> Unit {
     override fun invoke() {
         this.onSubscribeClicked.invoke()
         SubscriptionAnalytics.trackSubscribeClick(this.isFreeTrial)
     }
}
