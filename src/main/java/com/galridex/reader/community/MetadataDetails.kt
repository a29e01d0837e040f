/*
 * Describes a metadata item's type and the state of an audio room session, written to a Parcel
 * field by field in declaration order. The nullable Boolean takes one or two ints, so null, true
 * and false stay distinct, and createFromParcel reads the strings and ints back in the same order.
 */
package com.galridex.reader.community

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// The '@SerializedName' annotation takes specific JSON property as argument.
data class MetadataDetails(
    @SerializedName("type") val type: String? = null,
    @SerializedName("isAudioRoomLive") var isAudioRoomLive: Boolean? = null,
    @SerializedName("audioRoomSessionId") var audioRoomSessionId: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // null writes a single 0; true writes 1 then 1, and false writes 1 then 0.
        if (isAudioRoomLive != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isAudioRoomLive!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(audioRoomSessionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MetadataDetails> {

            override fun createFromParcel(parcel: Parcel): MetadataDetails {
                // Arguments are evaluated in the order written, so the second readInt runs only
                // when the presence flag is nonzero, matching the one-or-two-int layout.
                return MetadataDetails(
                    type = parcel.readString(),
                    isAudioRoomLive = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    audioRoomSessionId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MetadataDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
