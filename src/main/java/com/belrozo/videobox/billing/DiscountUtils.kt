package com.belrozo.videobox.billing

import kotlin.math.roundToInt

object DiscountUtils {
    /** How much cheaper a year of the annual plan is than twelve monthly payments, in whole percent. */
    fun getDiscountPercent(annualValue: Double, monthlyValue: Double): Int {
        val twelveMonths = monthlyValue * 12
        if (twelveMonths <= 0.0) return 0
        return ((1 - annualValue / twelveMonths) * 100).roundToInt()
    }
}
