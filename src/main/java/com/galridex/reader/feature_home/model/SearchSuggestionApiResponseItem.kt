/*
 * Maps one search suggestion item and keeps only the value of its _id key.
 */
package com.galridex.reader.feature_home.model

import com.google.gson.annotations.SerializedName

data class SearchSuggestionApiResponseItem(
    @SerializedName("_id")
    val id: String
)
