package com.galridex.reader.models

/** One learning outcome of a live session: an icon name, a title and a description. */
data class Outcome(val icon: String? = null, val title: String? = null, val description: String? = null)
