package com.galridex.reader.utility

/** Names of the extras and arguments that screens hand to each other. */
object BundleKeys {
    const val AUTO_SELECT_PLAN = "autoSelectPlan"
    const val IS_EMBEDDED = "isEmbedded"
    const val KEY_FROM_SEARCH = "fromSearch"
    const val KEY_SEARCH_TYPE = "searchType"
    const val QUERY = "query"
    const val TAB_POSITION = "tabPosition"

    // The purchase's details that the post-payment screen reads.
    val couponCodeKey = "couponCode"
    val paymentModeKey = "paymentMode"
    val paymentIdKey = "paymentId"
    val packageTypeKey = "packageType"
    val discountKey = "discount"
    val taxKey = "tax"
    val isFreeKey = "isFree"
    val isTrialKey = "isTrial"
    val sourceKey = "source"
    val communityPurchaseKey = "communityPurchase"

    @JvmStatic fun categoryEntityKey() = "categoryEntity"
    @JvmStatic fun couponCodeKey() = "couponCode"
    @JvmStatic fun currencyCodeKey() = "currencyCode"
    @JvmStatic fun firstOptionKey() = "firstOption"
    @JvmStatic fun secondOptionKey() = "secondOption"
    @JvmStatic fun thirdOptionKey() = "thirdOption"
    @JvmStatic fun showOptionOneKey() = "showOptionOne"
    @JvmStatic fun showOptionTwoKey() = "showOptionTwo"
    @JvmStatic fun showOptionThreeKey() = "showOptionThree"
    @JvmStatic fun homeEntityKey() = "homeEntity"
    @JvmStatic fun isPackageKey() = "isPackage"
    @JvmStatic fun itemIdKey() = "itemId"
    @JvmStatic fun libraryFilters() = "libraryFilters"
    @JvmStatic fun planKey() = "plan"
    // The store home hands its row and its packages flag to the view-all screen, which reads them as homeEntity and isPackage.
    @JvmStatic fun showAllKey() = "isPackage"
    @JvmStatic fun sourceKey() = "source"
    @JvmStatic fun storeHomeKey() = "homeEntity"
    @JvmStatic fun subscriptionKey() = "subscription"
    @JvmStatic fun membershipPurchaseKey() = "membershipPurchase"

    object ArgumentKeys {
        // The category cards hand their category to the view-all screen, which reads it as categoryEntity.
        @JvmStatic fun getCategoryKey() = "categoryEntity"
        @JvmStatic fun hostKey() = "host"
        @JvmStatic fun testimonialKey() = "testimonial"
    }
}
