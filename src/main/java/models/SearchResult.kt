package models

import android.graphics.drawable.Drawable

/**
 * One search suggestion: the text shown and searched for, the icon beside it, and the id of the
 * resource it stands for, if any.
 */
data class SearchResult @JvmOverloads constructor(
    val title: String,
    val icon: Drawable? = null,
    val id: String? = null
)
