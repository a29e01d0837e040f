/*
 * Gson wrapper whose results array becomes the entity list.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class EntitiesResponse(
    @SerializedName("results") val results: List<Entity>? = null
)
