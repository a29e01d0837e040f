/*
 * Applies one page of the course feed to the activity's adapter and paging fields, or clears the
 * loading state when the page fails. It reads activity.filterChanges once, at construction, and
 * ignores a reply if the counter has moved since then, because loadItems(true) raises it on every
 * filter change. A successful reply advances offset by pageSize and stores the new totalCount,
 * which checkScrollEnd reads to decide whether to ask for more.
 */
package com.galridex.reader.home.torvobex

import android.view.View
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.SessionUtility
import com.google.gson.JsonArray

class FeedLoadCallback internal constructor(
    private val reset: Boolean,
    private val activity: TorvoBexCourseViewAllActivity
) : CategoryRepository.SubFilterListener {
    /**
     * Taken when loadItems builds this callback, and compared in both outcomes against the
     * counter's value at reply time.
     */
    private val filterChanges = activity.filterChanges

    override fun onError(error: ErrorDetails?) {
        // The user picked another filter since this page was asked for.
        if (filterChanges != activity.filterChanges) return
        LoaderUtility.hide()
        // Offset is above zero only for follow-up pages, and only those show a footer loader from
        // checkScrollEnd.
        if (activity.offset > 0) {
            activity.courseAdapter?.removeLoader()
        }
        activity.isLoadingMore = false
        activity.binding.skeletonLayout.root.visibility = View.GONE
    }

    override fun onSuccess(subFilterResponse: SubFilterResponse) {
        if (filterChanges != activity.filterChanges) return
        LoaderUtility.hide()
        // On a filter change the old list is cleared first, so the new first page replaces it
        // instead of being appended.
        if (reset) {
            activity.courseAdapter?.clearItems()
        }
        if (activity.offset > 0) {
            activity.courseAdapter?.removeLoader()
        }
        activity.isLoadingMore = false
        // For example, offset goes from 0 to 12 after the first page, so the next request starts
        // at item 12.
        activity.offset += activity.pageSize
        // A missing total becomes 0, which stops checkScrollEnd from asking for more pages.
        activity.totalCount = subFilterResponse.subHome?.total ?: 0
        val user = SessionUtility.getCurrentUser(activity)
        val merged = AppUtils.mergeFeedItems(user, subFilterResponse.subHome?.data ?: JsonArray())
        activity.courseAdapter?.addItems(merged)
        activity.binding.skeletonLayout.root.visibility = View.GONE
    }
}
