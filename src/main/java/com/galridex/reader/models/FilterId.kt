package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The key of a library filter group: the filter value it counts. */
data class FilterId(
    @SerializedName("galridex:resource.galridex:filter1") val galridexResourceGalridexFilter1: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(galridexResourceGalridexFilter1)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FilterId> {
        override fun createFromParcel(parcel: Parcel) = FilterId(parcel.readString())
        override fun newArray(size: Int): Array<FilterId?> = arrayOfNulls(size)
    }
}
