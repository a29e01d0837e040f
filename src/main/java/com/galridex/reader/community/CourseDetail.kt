/*
 * A course item as Gson reads it, with its course id and name alongside; all fields are optional,
 * and it parcels as its JSON text.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class CourseDetail(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("courseId") val courseId: String? = null,
    @SerializedName("courseName") val courseName: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(CourseDetail::class.java)
    }
}
