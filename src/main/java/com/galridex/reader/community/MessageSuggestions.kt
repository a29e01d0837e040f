package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

// The '@SerializedName' annotation takes specific JSON property as argument.
data class MessageSuggestions(
    @SerializedName("suggestions") val suggestions: List<String>? = null,
    @SerializedName("user_active") val userActive: Boolean? = false
)
