package com.galridex.reader.models

/** One AI bot of the organisation: its talk page slug, display name and image path. */
data class BotDetail(val slug: String? = null, val name: String? = null, val image: String? = null)
