/*
 * Recent files reply; its files array is read as Assets.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class RecentFilesMainResponse(
    @SerializedName("files") val files: List<Assets>? = null
)
