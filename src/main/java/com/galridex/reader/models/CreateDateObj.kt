package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

/** A date as the server writes it: {"$date": "..."}. */
data class CreateDateObj(@SerializedName("\$date") val date: String? = null)
