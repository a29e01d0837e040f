package com.galridex.reader.models

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/** A subFilters/v3 answer: one page of the filter's items ("sub-home": data, total). */
data class SubFilterResponse(@SerializedName("sub-home") val subHome: SubHome)

data class SubHome(val data: JsonArray = JsonArray(), val total: Int? = null)

/** The store home (homeFeed): its curated filters, the domain its covers come from, its course count and categories. */
data class HomeFeedResponse(val storeFilters: List<StoreFilters>? = null, val cloudFrontDomain: String? = null,
                            val courseCount: Int? = null, val categories: List<HomeFeedCategories>? = null)

/** One curated store row as the home feed gives it. */
data class StoreFilters(val title: String? = null, val queryData: String? = null, val level: Int = 0, val filterLabel: String? = null)

/** The courses the user left part-way (users/continueWatching). */
data class ContinueWatchingResponse(val data: JsonArray? = null)

/** The library's category filters (users/library/filters). */
data class LibraryFilterModel(val verticalFilters: List<VerticalFilter>? = null)
