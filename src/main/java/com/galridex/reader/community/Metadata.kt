/*
 * Carries the assets, links and details of a community item, filled by Gson and sent through a
 * Parcel. Each nullable field is written as a presence flag followed by its data only when
 * present, and the lists put their length before their elements. createFromParcel reads flags and
 * lengths in the same order, and the nested creators read their own parts of the stream.
 */
package com.galridex.reader.community

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// The '@SerializedName' annotation takes specific JSON property as argument.
data class Metadata(
    @SerializedName("assets") val assets: List<Assets>? = null,
    @SerializedName("links") var links: List<Link>? = null,
    @SerializedName("details") var details: MetadataDetails? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // The flag keeps a null list apart from an empty one: null writes only 0, while an
            // empty list writes 1 and then 0.
            if (assets != null) {
                writeInt(1)
                parcel.writeInt(assets.size)
                assets.forEach { it.writeToParcel(parcel, flags) }
            } else {
                writeInt(0)
            }

            if (links != null) {
                writeInt(1)
                // links is a var, so it is not smart-cast after the null check and needs !! here.
                writeInt(links!!.size)
                links!!.forEach { it.writeToParcel(parcel, flags) }
            } else {
                writeInt(0)
            }

            if (details != null) {
                writeInt(1)
                details?.writeToParcel(parcel, flags)
            } else {
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Metadata> {

            override fun createFromParcel(parcel: Parcel): Metadata {
                val assetList: ArrayList<Assets>?
                if (parcel.readInt() == 0) {
                    assetList = null
                } else {
                    val readInt = parcel.readInt()
                    assetList = ArrayList(readInt)
                    repeat(readInt) {
                        assetList.add(Assets.CREATOR.createFromParcel(parcel))
                    }
                }
                val linkList: ArrayList<Link>?
                if (parcel.readInt() == 0) {
                    linkList = null
                } else {
                    val readInt = parcel.readInt()
                    linkList = ArrayList(readInt)
                    repeat(readInt) {
                        linkList.add(Link.CREATOR.createFromParcel(parcel))
                    }
                }

                // Any nonzero flag counts as present here, while the list branches treat only 0 as
                // absent; writeToParcel writes only 0 or 1, so both readings agree.
                val metadataDetails: MetadataDetails? = if (parcel.readInt() != 0) {
                    MetadataDetails.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                return Metadata(assetList, linkList, metadataDetails)
            }

            override fun newArray(size: Int): Array<Metadata?> {
                return arrayOfNulls(size)
            }
        }
    }
}
