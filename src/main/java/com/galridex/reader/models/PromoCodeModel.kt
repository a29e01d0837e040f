package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The promo codes the server offers for an order (promocodes/applicable): each code with what the
 * order would cost with it, and the code that saves the most.
 */
class PromoCodeModel(
    val applicablePromoCodes: List<ApplicablePromoCodesItem>?,
    val bestPromoCode: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(ApplicablePromoCodesItem.CREATOR),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(applicablePromoCodes)
        parcel.writeString(bestPromoCode)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PromoCodeModel> {
        override fun createFromParcel(parcel: Parcel) = PromoCodeModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PromoCodeModel>(size)
    }
}

/** One offered code: its percentage off, the most it takes off, and the order's amount with it. */
class ApplicablePromoCodesItem(
    val code: String,
    val discountValue: Double,
    val maxDiscountValue: Double,
    val discountedAmount: Double?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readValue(Double::class.java.classLoader) as Double?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeDouble(discountValue)
        parcel.writeDouble(maxDiscountValue)
        parcel.writeValue(discountedAmount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ApplicablePromoCodesItem> {
        override fun createFromParcel(parcel: Parcel) = ApplicablePromoCodesItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ApplicablePromoCodesItem>(size)
    }
}
