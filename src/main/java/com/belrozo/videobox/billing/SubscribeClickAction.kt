package com.belrozo.videobox.billing

import us.zoom.proguard.SubscriptionAnalytics

internal class SubscribeClickAction(
     private val onSubscribeClicked: gd.a_2<Unit>,
     private val isFreeTrial: Boolean
) : gd.a_2<Unit> {
     override fun invoke() {
         this.onSubscribeClicked.invoke()
         SubscriptionAnalytics.trackSubscribeClick(this.isFreeTrial)
     }
}
