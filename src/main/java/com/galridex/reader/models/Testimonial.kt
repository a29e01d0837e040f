/*
 * Carries a learner's testimonial between screens as a Parcelable, writing its four optional
 * strings to the parcel and reading them back in one fixed order.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/** A learner's testimonial shown on a live session or course page. */
data class Testimonial(
    val name: String? = null,
    val designation: String? = null,
    val testimonial: String? = null,
    val profilePicPath: String? = null
) : Parcelable {
    /**
     * The order here is name, designation, testimonial, profilePicPath. createFromParcel reads the
     * values back by position, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name); parcel.writeString(designation); parcel.writeString(testimonial); parcel.writeString(profilePicPath)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Testimonial> {
        override fun createFromParcel(parcel: Parcel) =
            Testimonial(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Testimonial>(size)
    }
}
