package com.galridex.reader.entities

/** The organisation's membership (GET memberships/get): its plans and what members get. */
data class MembershipModel(
    val id: String? = null,
    val title: String? = null,
    val coverImageUrl: String? = null,
    val benefits: ArrayList<String> = ArrayList(),
    val currency: String? = null,
    val memV1: Boolean = false,
    val isFinancialCreator: Boolean? = null,
    val recommendedPlan: String? = null,
    val subscriptions: List<Subscription>? = null
)
