/*
 * Request body holding the list of urls to preview.
 */
package com.galridex.reader.community

import com.google.gson.annotations.SerializedName

data class RequestLinkPreview(
    @SerializedName("urls") val urls: List<String>? = null
)
