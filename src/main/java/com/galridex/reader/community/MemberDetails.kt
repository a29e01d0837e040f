/*
 * Wraps one member under the member key.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class MemberDetails(
    @SerializedName("member") val member: Member? = null
)
