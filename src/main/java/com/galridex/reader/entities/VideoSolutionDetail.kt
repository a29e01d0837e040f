/*
 * Gson-mapped record of a video's details, read from prefixed JSON keys; assetId is matched by its
 * own name, and any absent key leaves its field null.
 */
package com.galridex.reader.entities

import com.google.gson.annotations.SerializedName

data class VideoSolutionDetail(
    @SerializedName("galridex:title")
    val title:String? = null,
    @SerializedName("galridex:type")
    val type:String? = null,
    @SerializedName("galridex:coverVersion")
    val coverVersion:Int? = null,
    @SerializedName("galridex:uploadVideoThumb")
    val uploadVideoThumb:String? = null,
    val assetId:String? = null
)
