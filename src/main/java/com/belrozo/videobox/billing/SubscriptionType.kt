package com.belrozo.videobox.billing

/** A plan the user can buy; the price text comes from the store's product query. */
data class SubscriptionType(val duration: SubscriptionDuration)

data class SubscriptionDuration(val price: String)

val MONTHLY_SUBSCRIPTION_TYPE = SubscriptionType(SubscriptionDuration(""))
val ANNUAL_SUBSCRIPTION_TYPE = SubscriptionType(SubscriptionDuration(""))
