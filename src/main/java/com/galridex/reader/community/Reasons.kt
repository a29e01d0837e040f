/*
 * An id and title pair read from JSON, both optional.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class Reasons(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null
)
