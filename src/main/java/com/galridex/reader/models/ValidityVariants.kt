/*
 * Gson-mapped pricing option with type, validity type, id, label, mrp and price. Every field is
 * nullable, so missing JSON keys come through as null.
 */
package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

data class ValidityVariants(
    @SerializedName("type")val type: String?,
    @SerializedName("validityType")val validityType: String?,
    @SerializedName("id")val id: String?,
    @SerializedName("label")val label: String?,
    @SerializedName("mrp")val mrp: Float?,
    @SerializedName("price")val price: Float?
)
