/*
 * Member entries plus a count that stays 0 when absent.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MembersResponse(
    @SerializedName("members") val members: List<MemberDetails>? = null,
    @SerializedName("count") val count: Int = 0
)
