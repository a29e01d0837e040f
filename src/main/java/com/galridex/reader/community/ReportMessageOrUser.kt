/*
 * The property selected is read and written under the JSON key reasons.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class ReportMessageOrUser(
    @SerializedName("reasons") val selected: List<String>? = null,
    @SerializedName("memberName") var memberName: String? = null
)
