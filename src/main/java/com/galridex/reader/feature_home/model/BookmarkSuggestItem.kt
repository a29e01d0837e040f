/*
 * One bookmark suggestion: the value of the _id key plus a nested Resource that holds its title.
 */
package com.galridex.reader.feature_home.model

import com.google.gson.annotations.SerializedName

data class BookmarkSuggestItem(
    @SerializedName("_id")
    val id: String,
    @SerializedName("galridex:resource")
    val resource: Resource
)
