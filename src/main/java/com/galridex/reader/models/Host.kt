package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/** A live session's host, as the session details list them. */
data class Host(
    val name: String? = null,
    val designation: String? = null,
    val bio: String? = null,
    val profilePicPath: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name); parcel.writeString(designation); parcel.writeString(bio); parcel.writeString(profilePicPath)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Host> {
        override fun createFromParcel(parcel: Parcel) =
            Host(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Host>(size)
    }
}
