/*
 * Holds a page of pinned messages parsed from JSON by Gson and lets it pass between Android
 * components through a Parcel. writeToParcel writes count, then the list length, then each
 * PinnedMessageModel in turn, and CREATOR reads them back in that same order, so the two sides
 * must change together.
 */
package com.galridex.reader.community

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// The '@SerializedName' annotation takes specific JSON property as argument.
// Here it takes "count" property present in JSON data returned from API call.
data class MessagePinResponse(
    @SerializedName("count") val count: Int,
    @SerializedName("results") val results: List<PinnedMessageModel>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        // The length prefix tells createFromParcel how many PinnedMessageModel entries follow; an
        // empty list writes 0 and no entries.
        parcel.writeInt(results.size)
        results.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MessagePinResponse> = object : Parcelable.Creator<MessagePinResponse> {

            override fun createFromParcel(parcel: Parcel): MessagePinResponse {
                val count = parcel.readInt()
                // Holds the list length written by writeToParcel; for example, 3 means three
                // nested models are read next.
                val results = parcel.readInt()
                val list = ArrayList<PinnedMessageModel>(results)
                repeat(results) {
                    list.add(PinnedMessageModel.CREATOR.createFromParcel(parcel))
                }

                return MessagePinResponse(count, list)
            }

            override fun newArray(size: Int): Array<MessagePinResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
