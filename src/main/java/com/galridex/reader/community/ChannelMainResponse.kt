/*
 * Gson wrapper whose results array becomes the channel list.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class ChannelMainResponse(
    @SerializedName("results") val results: List<ChannelModel>? = null
)
