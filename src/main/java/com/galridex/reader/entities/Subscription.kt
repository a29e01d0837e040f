/*
 * Immutable plan data that Android can pass between components as a Parcelable. writeToParcel
 * flattens the fields in constructor order, and CREATOR rebuilds them by reading in that same
 * order.
 */
package com.galridex.reader.entities

import android.os.Parcel
import android.os.Parcelable

/** One membership plan: its period ("monthly", "quarterly", "yearly"), price and gateway plan. */
data class Subscription(
    val subscriptionPlanId: String? = null,
    val paymentGateway: String? = null,
    val subscriptionInterval: Int = 1,
    val subscriptionRecurPeriod: String = "",
    val subscriptionAmount: Double? = null,
    val subscriptionDiscount: Double? = null,
    val subscriptionDiscountedAmount: Double? = null,
    val enabled: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subscriptionPlanId)
        dest.writeString(paymentGateway)
        dest.writeInt(subscriptionInterval)
        dest.writeString(subscriptionRecurPeriod)
        // writeValue stores a type tag before each Double, so a null amount or discount is written
        // as null and readValue gives null back, which writeDouble could not do.
        dest.writeValue(subscriptionAmount)
        dest.writeValue(subscriptionDiscount)
        dest.writeValue(subscriptionDiscountedAmount)
        // Booleans go as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Subscription> {
        /**
         * Reads must match the write order exactly: swapping two lines would shift every later
         * field. A null recur period comes back as "" to fit the non-null property.
         */
        override fun createFromParcel(source: Parcel) = Subscription(
            source.readString(), source.readString(), source.readInt(), source.readString() ?: "",
            source.readValue(null) as Double?, source.readValue(null) as Double?, source.readValue(null) as Double?,
            source.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<Subscription>(size)
    }
}
