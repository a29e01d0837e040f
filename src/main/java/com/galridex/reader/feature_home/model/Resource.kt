/*
 * Nested resource object inside a bookmark suggestion; only its prefixed title key is read.
 */
package com.galridex.reader.feature_home.model

import com.google.gson.annotations.SerializedName

data class Resource(
    @SerializedName("galridex:title")
    val title: String
)
