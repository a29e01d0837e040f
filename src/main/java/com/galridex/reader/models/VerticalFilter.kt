/*
 * Parcelable filter entry with an optional count, an optional FilterId and a mutable selection
 * flag. The write and read paths must handle the fields in the same order: count, id, isSelected.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerticalFilter(
   @SerializedName("count")val count: Int? = null,
   @SerializedName("_id")val id: FilterId? = null,
   var isSelected: Boolean = false
): Parcelable {

  // Nullable values are written as a presence flag (0/1) followed by the value
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (count == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(count)
    }
    if (id == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // FilterId writes its own fields here. On read, FilterId.CREATOR parses them from the same
      // position.
      id.writeToParcel(parcel, flags)
    }
    // Stored as 1 or 0. On read, any nonzero value means true.
    parcel.writeInt(if (isSelected) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<VerticalFilter> {
    override fun createFromParcel(parcel: Parcel): VerticalFilter {
      // Kotlin evaluates the arguments left to right, so for count=5 the first two reads consume 1
      // and then 5, before the id flag is read.
      return VerticalFilter(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() != 0) FilterId.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<VerticalFilter?> {
      return arrayOfNulls(size)
    }
  }

}
