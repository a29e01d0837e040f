package com.galridex.reader.models

import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity

/**
 * One row of the store's home feed (TorvoBexAdapter2, TorvoBexAdapter): its TorvoBexType value, the
 * section it lists (a StoreHomeEntity, given as sectionEntity or category) or the home feed's
 * categories, and the paging state of the items the row has loaded.
 */
class TorvoBexMain(
    val type: Int,
    val cloudFrontDomain: String? = null,
    sectionEntity: StoreHomeEntity? = null,
    val categoriesList: ArrayList<HomeFeedCategories>? = null,
    category: StoreHomeEntity? = null
) {
    val dataType get() = type
    val storeHomeEntity: StoreHomeEntity? = sectionEntity ?: category
    val categories get() = categoriesList

    var continueWatchingResponse: ContinueWatchingResponse? = null
    var memberShipModel: MembershipModel? = null
    var isAllCoursesSection = false
    var isAllLessCoursesSection = false
    var isLiveSessionsSection = false
    var isDataListFetched = false
    var shouldShowViewMore = false
    var hasMore = false
    var LIMIT = 10
    var SKIP = 0
    var lastSkip = -1
    /** -1 until the row's first page has answered. */
    var TOTAL_ITEMS = -1
    var TOTAL_ITEMS_PACKAGE = 0
}

/** A category of the home feed: its label, how many courses it has and the first of them (for its cover). */
data class HomeFeedCategories(val label: String? = null, val count: Int? = null, val courses: List<HomeFeedCourse>? = null)

data class HomeFeedCourse(val id: String? = null, val coverVersion: Int? = null, val defaultCover: String? = null)
