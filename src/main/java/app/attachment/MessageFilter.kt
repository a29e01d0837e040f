/*
 * Lets a message filter travel in a Parcel by writing its constant name and rebuilding it with
 * valueOf through the CREATOR field that Android looks up.
 */
package app.attachment

import android.os.Parcel
import android.os.Parcelable

enum class MessageFilter: Parcelable {
    SEARCH, MENTIONS, BOOKMARKS;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class MessageFilterCreator : Parcelable.Creator<MessageFilter> {

        override fun createFromParcel(parcel: Parcel): MessageFilter {
            // Throws if the string read is null or is not a constant name.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MessageFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MessageFilter> = MessageFilterCreator()
    }
}
