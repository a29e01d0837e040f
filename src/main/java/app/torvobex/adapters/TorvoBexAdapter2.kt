/*
 * Drives a RecyclerView home feed in which each TorvoBexMain item becomes one row: the item's
 * dataType maps to a TorvoBexType, and that type picks a dedicated view holder. The course,
 * package, live-session, continue-watching and membership rows load their content on first bind
 * through CategoryRepository callbacks. They write the results back onto the TorvoBexMain item, so
 * a later bind of the same position redraws from those cached fields instead of requesting again.
 * A row with nothing to show collapses to zero height, and its position is marked in
 * expandedStates through setExpandedState. Showing a row clears that mark with
 * removeExpandedState, and analytics reads the map when working out row positions. New rows arrive
 * only by appending through submitList.
 */
package app.torvobex.adapters

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.ColorFilter
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.AllCategoryViewAllActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.home.livesessions.Sort
import com.galridex.reader.home.livesessions.ViewAllLiveSessionsActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CategoryRepository.ContinueWatchingCallback
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.SessionUtility
import com.google.gson.JsonArray
import app.databinding.DefaultItemBinding
import app.databinding.FooterItemBinding
import app.databinding.LoadingItemBinding
import app.databinding.MembershipItemBinding
import app.databinding.PlaceholderBinding
import app.databinding.SectionItemBinding
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import resources.ColorRes
import resources.DrawableRes
import resources.StringRes
import shared.SharedDrawableRes
import app.store.MembershipBottomSheet
import app.store.StoreFragment

/**
 * Adapter for any feed, with section items loaded on scroll.
 * Each section is an [TorvoBexMain], mostly wrapping a [StoreHomeEntity].
 */

class TorvoBexAdapter2(
    private val activity: BaseActivity,
    private val listener: StoreFragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Feed rows in display order. A row's index here is the position handed to its holder's bind
     * and used as the key in expandedStates. Outside code can read the list, but the reference can
     * only be replaced from inside this class.
     */
    var items = ArrayList<TorvoBexMain>()
        private set
    /**
     * Maps a row position to true while that row is collapsed to zero height; positions absent
     * from the map are rows currently shown. Holders write it through setExpandedState and
     * removeExpandedState, and AnalyticsTracker receives it both when computing a row position and
     * when tracking a section click.
     */
    var expandedStates = HashMap<Int, Boolean>()
        private set

    /**
     * Shows the horizontal list of courses the user has started. The whole row stays hidden until
     * a parsed continue-watching response has at least one course. The response is cached on the
     * TorvoBexMain item, so a rebind can decide without another request.
     */
    class ContinueWatchingViewHolder(
        val activity: BaseActivity?,
        private val adapter: TorvoBexAdapter2,
        val binding: SectionItemBinding,

        ) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: TorvoBexMain, position: Int) {
            // Hidden at the start of every bind, and only showContinueWatching makes it visible
            // again; if activity is null nothing below runs and the row stays hidden.
            binding.root.visibility = View.GONE

            val mApp = activity?.mApp
            val title = mApp?.getLocalizedString(
                StringRes.your_courses_title_torvobex,
                "your_courses_title_torvobex"
            )

            activity?.let { mActivity ->
                SectionLayoutHelper.bindTitle(
                    mActivity,
                    title,
                    DrawableRes.ic_courses_label,
                    binding.titleLayout
                )

                // This row never uses the see-more loading layout that the other section holders
                // show while they wait for data, and it offers neither a view-more button nor a
                // footer.
                binding.seeMoreLayout.root.visibility = View.GONE
                binding.titleLayout.viewMoreIcon.visibility = View.VISIBLE

                // The container gets fresh zero-margin params and then zero height, so the row
                // takes no space until data proves it non-empty.
                binding.sectionContainer.layoutParams =
                    SectionLayoutHelper.createMarginParams(mActivity, 0, 0)
                binding.sectionContainer.layoutParams.height = 0

                binding.titleLayout.viewMoreButton.visibility = View.GONE
                binding.footerButton.visibility = View.GONE

                val linearLayoutManager = WrapContentLinearLayoutManager(
                    mActivity,
                    RecyclerView.HORIZONTAL, false
                )

                // A non-null cached response means an earlier fetch succeeded for this item; a
                // null one means no fetch has succeeded yet.
                val continueWatchingResponse = item.continueWatchingResponse

                // Uses the cached response's data when there is one. Otherwise the adapter starts
                // with an empty list and is filled later by submitList in fetchContinueWatching.
                var courses = continueWatchingResponse?.data?.let { watchingResponse ->
                    AppUtils.parseContinueWatchingResponse(watchingResponse)
                } ?: arrayListOf()

                activity?.let {
                    val continueWatchingAdapter = ContinueWatchingAdapter(
                        it, courses
                    )
                    binding.recyclerView.apply {
                        layoutManager = linearLayoutManager
                        adapter = continueWatchingAdapter
                        isNestedScrollingEnabled = false
                    }

                    // With a cached response no request is made: an empty course list collapses
                    // the row and marks the position, and a non-empty list shows it. Only the
                    // uncached path reaches the network.
                    if (item.continueWatchingResponse != null) {
                        if (courses.isEmpty()) {
                            hideContinueWatching(position)
                        } else {
                            showContinueWatching(position)
                        }
                    } else {
                        // 1. Hide initially (sets height = 0)
                        hideContinueWatching(position, false)

                        // 2. Fetch data and reveal if successful
                        fetchContinueWatching(item, continueWatchingAdapter, position)
                    }
                }
            }
        }

        /**
         * Requests the continue-watching data. On success it stores the response on the item
         * before anything else, so any later bind of this position takes the cached branch in
         * bind.
         */
        private fun fetchContinueWatching(
            item: TorvoBexMain,
            continueWatchingAdapter: ContinueWatchingAdapter,
            position: Int
        ){
            CategoryRepository.fetchContinueWatching(object : ContinueWatchingCallback {
                override fun onSuccess(watchingResponse: ContinueWatchingResponse) {
                    // The callback can arrive for a holder created without an activity; nothing is
                    // stored or shown in that case.
                    if (activity == null) return
                    item.continueWatchingResponse = watchingResponse
                    val courses = AppUtils.parseContinueWatchingResponse(watchingResponse.data)

                    // The parsed list is copied into a new ArrayList before it is handed to the
                    // adapter, and the row is revealed only when that list has at least one
                    // course.
                    if (!courses.isNullOrEmpty()) {
                        continueWatchingAdapter.submitList(ArrayList(courses))
                        showContinueWatching(position)
                    } else {
                        // The row was already collapsed and marked by the hideContinueWatching
                        // call made before the fetch, so an empty result only resets the height
                        // here.
                        binding.sectionContainer.layoutParams.height = 0
                    }

                }

                // The response field on the item stays null after an error, so the next bind of
                // this position fetches again.
                override fun onError(message: ErrorDetails?) {
                    // On failure, keep it hidden
                    hideContinueWatching(position)

                }
            })

        }

        /**
         * Opens the container to wrap-content height and clears this position's collapsed mark,
         * which changes the map AnalyticsTracker later receives.
         */
        private fun showContinueWatching(position: Int) {
            // bind hides the whole row until its courses are known.
            binding.root.visibility = View.VISIBLE
            binding.sectionContainer.visibility = View.VISIBLE
            binding.sectionContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adapter.removeExpandedState(position)
        }

        /**
         * Collapses the container to zero height and marks the position in expandedStates; the
         * root view's visibility is left as it is.
         */
        private fun hideContinueWatching(position: Int, isRestore: Boolean = true) {
            binding.sectionContainer.visibility = View.GONE
            binding.sectionContainer.layoutParams.height = 0
            adapter.setExpandedState(position)
        }


    }

    /**
     * Binds the top placeholder row that holds the welcome text and the offers pager. The hosting
     * StoreFragment, when present, is handed this binding and the welcome view.
     */
    class StoreCarouselViewHolder(
        private val activity: BaseActivity, private val listener: StoreFragment?,
        private val adapter: TorvoBexAdapter2, private val binding: PlaceholderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TorvoBexMain, position: Int) {
            val session = SessionUtility.getInstance(activity)

            // listener is nullable; with no fragment the welcome text is never wired up, and only
            // the local visibility rules below apply.
            listener?.setPlaceholderBinding(binding)
            activity?.let { mActivity ->

                ScreenUtils.applyTextStyle(session, mActivity, binding.storeHeader.subHeading)
                listener?.setWelcomeTextView(binding.whWelcomeName.welcomeLayout)
                listener?.updateWelcomeText()

                // Show or hide based on config
                binding.whWelcomeName.welcomeLayout.visibility =
                    if (session.isWelcomeEnabled()) View.VISIBLE else View.GONE
                // The offer data comes from the session, not from the TorvoBexMain item, so every
                // row of this type shows the same offers.
                val offersPagerAdapters = AppUtils.getPagerOffers(
                    SessionUtility.getInstance(this.activity)
                )

                // With no offers the container is hidden and the position marked as collapsed.
                // Only this case writes to expandedStates, so hiding through shouldShowOffers
                // further down leaves the map unchanged.
                if (offersPagerAdapters.isNullOrEmpty()) {
                    binding.offersContainer.visibility = View.GONE
                    adapter.setExpandedState(position)
                } else {
                    binding.offersContainer.visibility = View.VISIBLE
                    val offerPagerAdapter =
                        OffersPagerAdapter(
                            listener?.childFragmentManager,
                            offersPagerAdapters
                        )

                    // With clipToPadding off, pages may draw into the pager's padding area instead
                    // of being clipped at its edge.
                    binding.storeOffersPager.clipToPadding = false

                    // Starts from the screen width in pixels minus dpToPx(52f) and passes the
                    // result through pxToDp before using it as the layout height. For example, a
                    // 1080px screen where dpToPx(52f) is 156 gives a scaleWidth of 924 before the
                    // pxToDp step.
                    val scaleWidth =
                        ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dpToPx(52f)
                    binding.storeOffersPager.layoutParams.height =
                        ScreenUtils.pxToDp(scaleWidth)
                    binding.storeOffersPager.pageMargin = ScreenUtils.dpToPx(12f)
                    binding.storeOffersPager.adapter = offerPagerAdapter
                    // Keeps two pages on each side of the current page alive, so nearby offers are
                    // not rebuilt while swiping.
                    binding.storeOffersPager.offscreenPageLimit = 2
                    binding.dotsIndicator.setViewPager(binding.storeOffersPager)

                    // The pager adapter and dots indicator are fully wired before this check. The
                    // hidden case keeps that setup but does not mark the position as collapsed.
                    if (!AppUtils.shouldShowOffers(activity)) {
                        binding.offersContainer.visibility = View.GONE
                    } else {
                        binding.offersContainer.visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * Fallback holder for any TorvoBexType that onCreateViewHolder has no dedicated case for; it
     * only inflates DefaultItemBinding.
     */
    class DefaultViewHolder(
        private val activity: BaseActivity, private val adapter: TorvoBexAdapter2,
        private val binding: DefaultItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Leaves the inflated layout as created and reads no field of the item.
         */
        fun bind(item: TorvoBexMain, position: Int) {
        }
    }

    /**
     * Binds one course section from a StoreHomeEntity, with a vertical list for the two
     * all-courses sections and a horizontal one otherwise. The paging state (SKIP, LIMIT,
     * lastSkip, TOTAL_ITEMS, isDataListFetched) lives on the TorvoBexMain item, so it survives
     * recycling. The loading flag, layout manager and list adapter are per-bind Ref boxes shared
     * with the scroll listener and the fetch callback.
     */
    class CourseViewHolder(
        val activity: BaseActivity?, val adapter: TorvoBexAdapter2,
        val binding: SectionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {


        fun bind(item: TorvoBexMain, position: Int) {
            val storeHomeEntity = item.storeHomeEntity
            // Every bind starts in the loading layout: container visible, list hidden and
            // seeMoreLayout shown. showCourses or hideCourses replaces it later, while a cached
            // TOTAL_ITEMS of -1 leaves it in place.
            binding.sectionContainer.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.seeMoreLayout.root.visibility = View.VISIBLE

            // A Ref box rather than a local Boolean, so this bind's CourseScrollListener and
            // fetchCourses callback read and write the same flag.
            val isLoading = Ref.BooleanRef()
            val title = storeHomeEntity?.title
            // True for every section except CUSTOM_CURATED, including when storeHomeEntity is
            // null. It is sent to analytics as isGraphyCurated.
            val showChevron = storeHomeEntity?.storeSection !== HomeSectionType.CUSTOM_CURATED

            // Both flags are recomputed from storeHomeEntity on each bind and written onto the
            // item, where onCoursesViewAllClick and fetchCourses read them back.
            item.isAllCoursesSection =
                storeHomeEntity?.storeSection === HomeSectionType.ALL_COURSES

            item.isAllLessCoursesSection =
                storeHomeEntity?.storeSection === HomeSectionType.ALL_COURSES_LESS_COURSE

            // The all-courses section pages in steps of four, and fetchCourses also forces four
            // for the last row of the feed.
            if (item.isAllCoursesSection) {
                item.LIMIT = 4
            }

            activity?.let { activity ->

                SectionLayoutHelper.bindTitle(
                    activity, title,
                    storeHomeEntity?.titleIcon
                        ?: DrawableRes.ic_courses_label,
                    binding.titleLayout
                )

                // The icon beside view-more is hidden for sections that are not curated. It is
                // shown when storeHomeEntity is null or curated.
                val hideLeftDrawable = storeHomeEntity != null && !storeHomeEntity.isGraphyCurated
                if (hideLeftDrawable) {
                    binding.titleLayout.viewMoreIcon.visibility = View.GONE
                } else {
                    binding.titleLayout.viewMoreIcon.visibility = View.VISIBLE
                }

                binding.sectionContainer.layoutParams =
                    SectionLayoutHelper.createMarginParams(
                        activity, 0,
                        0
                    )
                // The less-courses variant has no title bar and gets 35dp of top padding instead;
                // every other section shows the title bar.
                if (item.isAllLessCoursesSection) {
                    binding.sectionContainer.setPadding(0, ScreenUtils.dpToPx(35f), 0, 0)
                    binding.titleLayout.root.visibility = View.GONE
                } else {
                    binding.titleLayout.root.visibility = View.VISIBLE
                }

                // The handler is attached here, but the button stays hidden until updateViewMore
                // sees more than one item in total.
                binding.titleLayout.viewMoreButton.setOnClickListener { view ->
                    onCoursesViewAllClick(view, item, title, showChevron, position, storeHomeEntity)
                }
                binding.titleLayout.viewMoreButton.visibility = View.GONE

                // Only the all-courses section shows the footer button, labelled with the
                // localized view-all text.
                if (item.isAllCoursesSection) {
                    binding.footerButton.text = activity.mApp.getLocalizedString(
                        StringRes.view_all_btn,
                        "view_all_btn"
                    )
                    binding.footerButton.visibility = View.VISIBLE
                    // The footer opens nothing itself; it fires viewMoreButton's click listener
                    // through callOnClick. Both buttons therefore take the same path into
                    // onCoursesViewAllClick, even while viewMoreButton is hidden.
                    binding.footerButton.setOnClickListener { view ->
                        onCoursesFooterClick(
                            view
                        )
                    }
                } else {
                    binding.footerButton.visibility = View.GONE
                }

                // Boxed so fetchCourses can swap in a new layout manager for a one-item result,
                // with the scroll listener seeing the swap.
                val linearLayoutManager = Ref.ObjectRef<WrapContentLinearLayoutManager?>()
                linearLayoutManager.element =
                    WrapContentLinearLayoutManager(
                        activity,
                        if (item.isAllCoursesSection || item.isAllLessCoursesSection) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL,
                        false
                    )

                // The payload captures the row position at bind time, computed from expandedStates
                // as it stands now. fetchCourses builds a new payload if it switches to the
                // single-item layout.
                val config = AnalyticsTracker.buildEventPayload(
                    source = "home_screen",
                    row = title,
                    isGraphyCurated = showChevron,
                    rowPosition = AnalyticsTracker.getRowPosition(position, adapter.expandedStates),
                    layout = if (item.isAllCoursesSection || item.isAllLessCoursesSection) "vertical" else "horizontal"
                )

                // RecyclerView setup
                val adapter = Ref.ObjectRef<CourseFeedAdapter?>().apply {
                    element = CourseFeedAdapter(
                        activity, storeHomeEntity?.itemList ?: ArrayList(),
                        item.isAllCoursesSection || item.isAllLessCoursesSection,
                        config = config
                    )
                }

                // From the declaration above to the end of this let block, the name adapter means
                // the Ref box, not the TorvoBexAdapter2 held by the holder. config was built
                // before that declaration, so it used the outer adapter's expandedStates.
                // fetchCourses is a separate method, so there adapter is the holder's field again.
                binding.recyclerView.apply {
                    layoutManager = linearLayoutManager.element
                    this.adapter = adapter.element
                    isNestedScrollingEnabled = false
                    // A recycled holder still carries the scroll listener from the item it showed
                    // before. Clearing first means only this item's listener, holding this bind's
                    // boxes, can trigger a fetch.
                    clearOnScrollListeners()
                    addOnScrollListener(
                        CourseScrollListener(
                            isLoading, storeHomeEntity, item, position,
                            adapter, linearLayoutManager, title, showChevron
                        )
                    )
                }

                // The flag is set before the request, so a rebind while the request is in flight
                // takes the cached branch instead of starting a second one. onError clears it, so
                // the next bind retries.
                if (!item.isDataListFetched) {
                    item.isDataListFetched = true
                    fetchCourses(
                        item, position, adapter, linearLayoutManager, title,
                        showChevron, storeHomeEntity, isLoading
                    )
                } else {
                    // The cached branch makes no request and rebuilds the row from TOTAL_ITEMS
                    // alone. For example, TOTAL_ITEMS 6 shows the view-more button and the list, 0
                    // collapses the row, and -1 leaves the loading layout.
                    updateViewMore(item, item.TOTAL_ITEMS)
                    if (item.TOTAL_ITEMS > 0) {
                        showCourses(position)
                    } else if (item.TOTAL_ITEMS != -1) {
                        hideCourses(position)
                    }
                }

            }
        }

        /**
         * Loads the next page when the user scrolls the course list to the right while fewer items
         * are loaded than the server's total. It keeps the boxes from the bind that created it, so
         * it still reaches the current adapter after fetchCourses swaps it.
         */
        inner class CourseScrollListener(
            private val isLoading: Ref.BooleanRef,
            private val storeHomeEntity: StoreHomeEntity?,
            private val item: TorvoBexMain, private val position: Int,
            private val adapter: Ref.ObjectRef<CourseFeedAdapter?>,
            private val linearLayoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager?>,
            private val title: String?, private val showChevron: Boolean,
        ) : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dx is the horizontal scroll delta, so only rightward horizontal scrolling passes
                // this check, and a vertical course list never pages from here. The flag blocks
                // further scroll events while a request is open.
                if (dx > 0 && !isLoading.element) {
                    // The loaded count is the size of storeHomeEntity.itemList, or 0 when either
                    // is null. For example, 4 loaded against a TOTAL_ITEMS of 10 triggers a fetch,
                    // while 10 against 10 does not.
                    val totalItemCount = storeHomeEntity?.itemList?.size ?: 0
                    if (totalItemCount < item.TOTAL_ITEMS) {
                        isLoading.element = true
                        fetchCourses(
                            item, position, adapter, linearLayoutManager, title,
                            showChevron, storeHomeEntity, isLoading
                        )
                    }
                }
            }
        }

        /**
         * Routes the view-all action. The all-courses section opens AllCategoryViewAllActivity.
         * Any other section not flagged as live sessions is tracked and opens
         * TorvoBexCourseViewAllActivity with its StoreHomeEntity as an extra. A live-sessions item
         * does nothing here.
         */
        private fun onCoursesViewAllClick(
            view: View, item: TorvoBexMain, title: String?, showChevron: Boolean,position: Int, storeHomeEntity: StoreHomeEntity?
        ) {
            if (item.isAllCoursesSection) {
                AnalyticsTracker.trackEvent("view_all_courses")
                activity?.startActivity(
                    Intent(activity, AllCategoryViewAllActivity::class.java)
                )
            } else if (!item.isLiveSessionsSection) {
                AnalyticsTracker.trackSectionClick(
                    title,
                    isGraphyCurated = showChevron,
                    position = position,
                    courseCount = item.TOTAL_ITEMS,
                    sourceScreen = "other_categories",
                    expandedStates = adapter.expandedStates
                )
                val intent = Intent(activity, TorvoBexCourseViewAllActivity::class.java)
                intent.putExtra(BundleKeys.storeHomeKey(), storeHomeEntity)
                activity?.startActivity(intent)
            }
        }

        private fun onCoursesFooterClick(view: View) {
            binding.titleLayout.viewMoreButton.callOnClick()
        }

        /**
         * Requests one page of the section's items with the item's LIMIT and SKIP, then appends it
         * to the list adapter. The request parameters are built before the duplicate check, and
         * the loader row is added only once the request will really go out.
         */
        private fun fetchCourses(
            item: TorvoBexMain, position: Int, itemAdapter: Ref.ObjectRef<CourseFeedAdapter?>,
            layoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager?>, title: String?,
            showChevron: Boolean, storeHomeEntity: StoreHomeEntity?, isLoading: Ref.BooleanRef
        ) {
            // Forced to 4 for the all-courses section and for the last row of the feed, overriding
            // whatever bind set; other sections keep their current LIMIT.
            if (item.isAllCoursesSection || position == adapter.items.size - 1) {
                item.LIMIT = 4
            }

            val params = CategoryRepository.buildSubFilterParams(
                item.storeHomeEntity,
                item.LIMIT,
                item.SKIP
            )
            // The request is skipped when this offset was already used, so a second scroll event
            // or a rebind before SKIP moves cannot fetch the same page twice. SKIP only moves in
            // onSuccess, by LIMIT; with LIMIT 4 the offsets run 0, 4, 8. onError forgets the
            // offset, so the next bind asks for a failed page again.
            if (item.lastSkip == item.SKIP) {
                return
            }

            // Recorded before the call, so the guard above already rejects a repeat with the same
            // SKIP while this request is pending.
            item.lastSkip = item.SKIP

            // The loader is removed in both callbacks, on whichever adapter the box holds at that
            // moment.
            itemAdapter.element?.addLoader()
            CategoryRepository.fetchSubFilters(params, object : CategoryRepository.SubFilterListener {
                // The activity check comes before removeLoader, so when activity is null the
                // loader stays and no paging state changes.
                override fun onSuccess(subFilterResponse: SubFilterResponse) {
                    if (activity == null) return
                    itemAdapter.element?.removeLoader()
                    val data = AppUtils.parseSubFilterData(
                        SessionUtility.getInstance(activity),
                        subFilterResponse.subHome?.data ?: JsonArray()
                    )
                    // SKIP advances by the page size before anything is appended. For example,
                    // SKIP 4 with LIMIT 4 becomes 8, so the next scroll asks for the following
                    // page.
                    item.SKIP += item.LIMIT
                    // The total is replaced on every page. A response without subHome counts as
                    // zero items and collapses the row below.
                    item.TOTAL_ITEMS = subFilterResponse.subHome?.total ?: 0
                    // With exactly one item in total, the row switches to a fresh single-argument
                    // layout manager and a new CourseFeedAdapter with its third argument true, as
                    // bind passes for the vertical sections. Its analytics payload is labelled
                    // vertical. The boxes are updated too, so the scroll listener uses the new
                    // adapter.
                    if (item.TOTAL_ITEMS == 1) {
                        layoutManager.element = WrapContentLinearLayoutManager(activity)
                        val config = AnalyticsTracker.buildEventPayload(
                            source = "home_screen",
                            row = title,
                            isGraphyCurated = showChevron,
                            rowPosition = AnalyticsTracker.getRowPosition(position, adapter.expandedStates),
                            layout = "vertical"
                        )
                        var adapters = storeHomeEntity?.itemList
                        if (adapters == null) {
                            adapters = ArrayList<BookEntity>()
                        }
                        itemAdapter.element = CourseFeedAdapter(activity, adapters, true, config = config)
                        binding.recyclerView.layoutManager = layoutManager.element
                        binding.recyclerView.adapter = itemAdapter.element
                    }

                    // The page goes to whichever adapter the box now holds, which is the new one
                    // when the switch above happened.
                    itemAdapter.element?.appendItems(data!!)
                    // The button and row state are updated on every page, following the latest
                    // total. For example, a total of 1 shows the row without view-more, and a
                    // total of 0 collapses the row and marks its position.
                    updateViewMore(item,item.TOTAL_ITEMS)
                    if (item.TOTAL_ITEMS < 1) {
                        hideCourses(position)
                    } else {
                        showCourses(position)
                    }
                    // This is the only place the flag goes back to false; a new bind starts with a
                    // fresh flag that is already false.
                    isLoading.element = false
                }

                override fun onError(error: ErrorDetails?) {
                    // Clearing this flag is what makes the next bind call fetchCourses at all; the
                    // row stays collapsed meanwhile.
                    item.isDataListFetched = false
                    item.lastSkip = -1
                    itemAdapter.element?.removeLoader()
                    hideCourses(position)
                }
            })
        }

        /**
         * Replaces the loading layout with the list at wrap-content height and clears this
         * position's collapsed mark.
         */
        private fun showCourses(position: Int) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.seeMoreLayout.root.visibility = View.GONE
            binding.sectionContainer.visibility = View.VISIBLE
            binding.sectionContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adapter.removeExpandedState(position)
        }

        /**
         * Collapses the section to zero height and records the position in expandedStates.
         */
        private fun hideCourses(position: Int, isRestore: Boolean = true) {
            binding.sectionContainer.visibility = View.GONE
            binding.sectionContainer.layoutParams.height = 0
            adapter.setExpandedState(position)
        }

        /**
         * Writes shouldShowViewMore onto the item as well as toggling the button. A total of 2 or
         * more shows it, and 1, 0 or -1 hides it.
         */
        private fun updateViewMore(model: TorvoBexMain, TOTAL_ITEMS: Int) {
            if (TOTAL_ITEMS > 1) {
                model.shouldShowViewMore = true
                binding.titleLayout.viewMoreButton.visibility = View.VISIBLE
            } else {
                model.shouldShowViewMore = false
                binding.titleLayout.viewMoreButton.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the all-categories row from item.categories. A null list hides the whole root, and
     * this holder never writes to expandedStates.
     */
    class CategoryViewHolder(
        private val activity: BaseActivity, private val listener: StoreFragment?,
        private val adapter: TorvoBexAdapter2, private val binding: SectionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TorvoBexMain, position: Int) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.seeMoreLayout.root.visibility = View.GONE

            val categories = item.categories

            // An empty but non-null list still shows the row with its title.
            if (categories != null) {
                val linearLayoutManager = WrapContentLinearLayoutManager(
                    activity, RecyclerView.HORIZONTAL, false
                )

                // activity has a non-null type in this holder, so this block always runs when
                // categories exist.
                activity?.let { mActivity ->

                    val categoryAdapter = TorvoBexCategoryAdapter(
                        mActivity, ArrayList(categories),
                        item.cloudFrontDomain
                    )

                    SectionLayoutHelper.bindTitle(
                        activity, activity.mApp.getLocalizedString(
                            StringRes.all_categories_title_any_feed,
                            "all_categories_title_any_feed"
                        ), DrawableRes.ic_torvobex_category, binding.titleLayout
                    )

                    binding.titleLayout.viewMoreButton.visibility = View.VISIBLE
                    binding.titleLayout.viewMoreButton.setOnClickListener { view ->
                        onViewAllCategoriesClick(
                            view
                        )
                    }

                    binding.recyclerView.isNestedScrollingEnabled = false
                    binding.sectionContainer.layoutParams =
                        SectionLayoutHelper.createMarginParams(
                            activity, 0,
                            0
                        )

                    binding.recyclerView.apply {
                        layoutManager = linearLayoutManager
                        adapter = categoryAdapter
                    }

                    // Set back to visible because a recycled holder may have been hidden by the
                    // null-categories branch for another item.
                    binding.root.visibility = View.VISIBLE
                }
            } else {
                // Hides the root instead of collapsing the container, so no collapsed mark is
                // recorded.
                binding.root.visibility = View.GONE
            }
        }

        /**
         * Logs the view_all_categories event before opening AllCategoryViewAllActivity.
         */
        private fun onViewAllCategoriesClick(view: View) {
            AnalyticsTracker.trackEvent("view_all_categories")
            activity.startActivity(Intent(activity, AllCategoryViewAllActivity::class.java))
        }
    }

    /**
     * Binds a package section: each fetched page is reduced to entries that bundle more than one
     * course, and the row is shown once at least one such entry has been counted. It mirrors the
     * course holder's loading layout, caching and scroll paging, but it has no lastSkip guard and
     * uses a LIMIT fixed at 25.
     */
    class PackageViewHolder(
        val activity: BaseActivity?, private val adapter: TorvoBexAdapter2,
        private val binding: SectionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TorvoBexMain, position: Int) {
            val storeHomeEntity = item.storeHomeEntity
            // Starts in the loading layout, which showPackages or hidePackages later replaces.
            binding.sectionContainer.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.seeMoreLayout.root.visibility = View.VISIBLE

            val isLoading = Ref.BooleanRef()
            // Reset to 25 on each bind, overriding any value left on the item.
            item.LIMIT = 25
            val title = storeHomeEntity?.title
            // Computed differently from the course holder's flag of the same name: here it is true
            // only for ALL_COURSES. It selects a vertical list, shows the footer and is passed to
            // PackageFeedAdapter.
            val showChevron = storeHomeEntity?.storeSection === HomeSectionType.ALL_COURSES

            activity?.let { mActivity ->
                SectionLayoutHelper.bindTitle(
                    mActivity, title,
                    storeHomeEntity?.titleIcon
                        ?: DrawableRes.ic_courses_label, binding.titleLayout
                )

                val hideLeftDrawable = storeHomeEntity != null && !storeHomeEntity.isGraphyCurated
                if (hideLeftDrawable) {
                    binding.titleLayout.viewMoreIcon.visibility = View.GONE
                } else {
                    binding.titleLayout.viewMoreIcon.visibility = View.VISIBLE
                }

                binding.sectionContainer.layoutParams =
                    SectionLayoutHelper.createMarginParams(
                        mActivity, 0,
                        0
                    )

                binding.titleLayout.viewMoreButton.setOnClickListener { view ->
                    onPackagesViewAllClick(
                        view, item, title, position, storeHomeEntity
                    )
                }
                // Shown right away; after the first page, updateViewMore decides from the package
                // count.
                binding.titleLayout.viewMoreButton.visibility = View.VISIBLE

                if (showChevron) {
                    binding.footerButton.visibility = View.VISIBLE
                } else {
                    binding.footerButton.visibility = View.GONE
                }

                // The footer fires viewMoreButton's click listener, so both buttons open the
                // view-all screen with showAll set.
                binding.footerButton.setOnClickListener { view -> onPackagesFooterClick(view) }
                val layoutManager: WrapContentLinearLayoutManager
                layoutManager = WrapContentLinearLayoutManager(
                    mActivity, if (showChevron) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false
                )

                // Unlike in the course holder, the adapter and layout manager are plain locals,
                // and nothing in fetchPackages replaces them.
                val adapter = PackageFeedAdapter(
                    mActivity, storeHomeEntity?.itemList ?: ArrayList(), showChevron
                )

                binding.recyclerView.apply {
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                    isNestedScrollingEnabled = false
                    // As in the course row, a recycled holder drops its previous item's listener.
                    clearOnScrollListeners()
                    addOnScrollListener(
                        PackageScrollListener(
                            isLoading, storeHomeEntity, item, adapter, position
                        )
                    )
                }

                // The first bind requests data; onError clears the flag, so a later bind requests
                // again.
                if (!item.isDataListFetched) {
                    item.isDataListFetched = true
                    fetchPackages(item, adapter, isLoading, position)
                } else {
                    // The cached branch decides from TOTAL_ITEMS_PACKAGE, the count of
                    // multi-course entries, but uses the server's TOTAL_ITEMS for the -1 check.
                    // For example, a server total of 5 with no multi-course entries gives 0
                    // packages and a collapsed row.
                    updateViewMore(item.TOTAL_ITEMS_PACKAGE)
                    if (item.TOTAL_ITEMS_PACKAGE > 0) {
                        showPackages(position)
                    } else if (item.TOTAL_ITEMS != -1) {
                        hidePackages(position)
                    }
                }
            }
        }

        /**
         * Fetches another page of packages on rightward horizontal scroll while the loaded entity
         * list is shorter than the server's TOTAL_ITEMS.
         */
        inner class PackageScrollListener(
            private val isLoading: Ref.BooleanRef,
            private val storeHomeEntity: StoreHomeEntity?,
            private val item: TorvoBexMain, private val packageAdapter: PackageFeedAdapter,
            private val position: Int,
        ) : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dx > 0 && !isLoading.element) {
                    val totalItemCount = storeHomeEntity?.itemList?.size ?: 0
                    // The comparison counts storeHomeEntity.itemList against the unfiltered server
                    // total, not against TOTAL_ITEMS_PACKAGE.
                    if (totalItemCount < item.TOTAL_ITEMS) {
                        isLoading.element = true
                        fetchPackages(item, packageAdapter, isLoading, position)
                        Log.d("asdf", "Scrolled Right")
                    }
                }
            }
        }

        /**
         * Tracks the click with the curated flag fixed to true, then opens
         * TorvoBexCourseViewAllActivity with the entity and showAll set to true.
         */
        private fun onPackagesViewAllClick(
            view: View,
            item: TorvoBexMain, title: String?, position: Int, storeHomeEntity: StoreHomeEntity?
        ) {
            AnalyticsTracker.trackSectionClick(
                title,
                true,
                position,
                item.TOTAL_ITEMS,
                sourceScreen = "other_categories",
                expandedStates = adapter.expandedStates
            )
            val intent = Intent(activity, TorvoBexCourseViewAllActivity::class.java)
            intent.putExtra(BundleKeys.storeHomeKey(), storeHomeEntity)
            intent.putExtra(BundleKeys.showAllKey(), true)
            activity?.startActivity(intent)
        }

        private fun onPackagesFooterClick(view: View) {
            binding.titleLayout.viewMoreButton.callOnClick()
        }

        /**
         * Requests a page with the extra true argument to buildSubFilterParams, then filters the
         * page and submits it. Unlike fetchCourses there is no duplicate-offset check, so every
         * call sends a request, and lastSkip is only recorded.
         */
        private fun fetchPackages(
            item: TorvoBexMain, packageAdapter: PackageFeedAdapter, isLoading: Ref.BooleanRef, position: Int
        ) {
            item.lastSkip = item.SKIP
            val params = CategoryRepository.buildSubFilterParams(
                item.storeHomeEntity,
                item.LIMIT,
                item.SKIP,
                true
            )
            CategoryRepository.fetchSubFilters(params, object : CategoryRepository.SubFilterListener {
                override fun onSuccess(subFilterResponse: SubFilterResponse) {
                    if (activity == null) return

                    // For example, SKIP 0 with LIMIT 25 becomes 25 after the first page.
                    item.SKIP += item.LIMIT
                    item.TOTAL_ITEMS = subFilterResponse.subHome?.total ?: 0
                    val data = AppUtils.parseSubFilterData(
                        SessionUtility.getInstance(
                            activity
                        ), subFilterResponse.subHome?.data ?: JsonArray()
                    )
                    // Keeps only entries whose coursesPackage holds two or more courses;
                    // single-course entries are dropped from both the submitted list and the
                    // count.
                    val finalList = data!!.filter { it.coursesPackage.size > 1 }
                    // Accumulates across pages. For example, 3 multi-course entries on the first
                    // page and 2 on the second give 5. This holder only ever adds to the field.
                    item.TOTAL_ITEMS_PACKAGE += finalList.size

                    packageAdapter.submitList(finalList)
                    updateViewMore(item.TOTAL_ITEMS_PACKAGE)

                    if (item.TOTAL_ITEMS_PACKAGE < 1) {
                        hidePackages(position)
                    } else {
                        showPackages(position)
                    }
                    isLoading.element = false
                }

                // Only the fetched flag is cleared. SKIP was not advanced, so the retry on the
                // next bind asks for the same offset.
                override fun onError(error: ErrorDetails?) {
                    item.isDataListFetched = false
                    hidePackages(position)
                }
            })
        }

        /**
         * Replaces the loading layout with the package list and clears this position's collapsed
         * mark.
         */
        private fun showPackages(position: Int) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.seeMoreLayout.root.visibility = View.GONE
            binding.sectionContainer.visibility = View.VISIBLE
            binding.sectionContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adapter.removeExpandedState(position)
        }

        /**
         * Collapses the section to zero height and records the position in expandedStates.
         */
        private fun hidePackages(position: Int, isRestore: Boolean = true) {
            binding.sectionContainer.visibility = View.GONE
            binding.sectionContainer.layoutParams.height = 0
            adapter.setExpandedState(position)
        }

        /**
         * The button shows only for more than one counted package: 2 shows it, and 1 hides it.
         */
        private fun updateViewMore(totalItems: Int) {
            if (totalItems > 1) {
                binding.titleLayout.viewMoreButton.visibility = View.VISIBLE
            } else {
                binding.titleLayout.viewMoreButton.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the membership promotion row. The row starts at zero height on every bind and stays
     * that way for a restricted session. It opens to wrap-content once a MembershipModel is cached
     * on the item or fetched, and its wording depends on whether the session has a status.
     */
    class MembershipViewHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        val binding: MembershipItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TorvoBexMain, position: Int) {

            // Builds the subtitle from the lowest monthly-equivalent price among the first yearly,
            // quarterly and monthly plans, then chooses join or renew wording from
            // membershipStatus.
            fun bindMembershipText(memberShipModel: MembershipModel?, membershipStatus: Any?) {

                // Stays empty when there is no model or when anything in the price calculation
                // throws, and an empty price hides the subtitle.
                var pricePerMonth: String? = ""

                if (memberShipModel != null) {
                    try {

                        // Step 1: Find matching subscriptions by recurrence
                        val yearlySub = memberShipModel.subscriptions?.firstOrNull {
                            // Matching is by substring on the recur period, and only the first
                            // match for each period is used.
                            it.subscriptionRecurPeriod.contains("yearly")
                        }

                        val quarterlySub = memberShipModel.subscriptions?.firstOrNull {
                            it.subscriptionRecurPeriod.contains("quarterly")
                        }

                        val monthlySub = memberShipModel.subscriptions?.firstOrNull {
                            it.subscriptionRecurPeriod.contains("monthly")
                        }

                        // Step 2: Extract best available amount
                        val monthlyPrice = (monthlySub?.subscriptionDiscountedAmount ?: monthlySub?.subscriptionAmount ?: 0).toDouble()
                        // Yearly and quarterly amounts are divided down to a monthly figure. Each
                        // uses the discounted amount when it is non-null, otherwise the full
                        // amount, and 0 when the plan is missing. For example, 120 yearly gives
                        // 10.0 and 45 quarterly gives 15.0.
                        val yearlyPrice = (yearlySub?.subscriptionDiscountedAmount ?: yearlySub?.subscriptionAmount ?: 0).toDouble() / 12
                        val quarterlyPrice = (quarterlySub?.subscriptionDiscountedAmount ?: quarterlySub?.subscriptionAmount ?: 0).toDouble() / 3

                        // Step 3: Compare and get lowest per-month price
                        val minPricePerMonth = when {
                            // Only plans that pass hasSubscription take part in the minimum. For
                            // example, with yearly 10.0, quarterly 15.0 and monthly 12.0 all
                            // present, the result is 10.0. When none of the earlier cases hold,
                            // the monthly figure is used.
                            ScreenUtils.hasSubscription(yearlySub) &&
                                    ScreenUtils.hasSubscription(quarterlySub) &&
                                    ScreenUtils.hasSubscription(monthlySub) -> minOf(
                                yearlyPrice,
                                minOf(quarterlyPrice, monthlyPrice)
                            )
                            ScreenUtils.hasSubscription(yearlySub) &&
                                    ScreenUtils.hasSubscription(quarterlySub) ->
                                minOf(yearlyPrice, quarterlyPrice)

                            ScreenUtils.hasSubscription(yearlySub) &&
                                    ScreenUtils.hasSubscription(monthlySub) ->
                                minOf(yearlyPrice, monthlyPrice)

                            ScreenUtils.hasSubscription(quarterlySub) &&
                                    ScreenUtils.hasSubscription(monthlySub) ->
                                minOf(quarterlyPrice, monthlyPrice)

                            ScreenUtils.hasSubscription(yearlySub) ->
                                yearlyPrice

                            ScreenUtils.hasSubscription(quarterlySub) ->
                                quarterlyPrice

                            else -> monthlyPrice
                        }

                        val currencySymbol = ScreenUtils.getCurrencySymbol(memberShipModel?.currency)
                        // Formats the price to two decimals after the currency symbol and a space,
                        // so 10.0 becomes the symbol followed by 10.00. String.format without a
                        // locale uses the device default, so the decimal separator follows that
                        // locale.
                        pricePerMonth = "$currencySymbol ${"%.2f".format(minPricePerMonth)}"
                    } catch (e: Exception) {
                        pricePerMonth = ""
                    }
                }

                // Any non-null status, whatever its value, selects the expired-and-renew wording.
                if (membershipStatus == null) {
                    // The model's title, when present, replaces the localized button label.
                    val title = memberShipModel?.title
                            ?: activity.mApp.getLocalizedString(
                                StringRes.become_a_member,
                                "become_a_member"
                            )
                    binding.exploreButton.text = title
                    binding.title.text =
                        activity.mApp.getLocalizedString(
                            StringRes.gain_access_to_membership,
                            "gain_access_to_membership"
                        )
                    if (!pricePerMonth.isNullOrEmpty()) {
                        binding.memberShipSubtitle.visibility = View.VISIBLE
                        binding.memberShipSubtitle.text =
                            activity.mApp.getFormattedLocalizedString(
                                StringRes.starting_at_membership,
                                "starting_at_membership",
                                pricePerMonth
                            )
                    } else {
                        binding.memberShipSubtitle.visibility = View.GONE
                    }
                } else {
                    binding.exploreButton.text = activity.mApp.getLocalizedString(
                        StringRes.membership_expired_title,
                        "membership_expired_title"
                    )
                    binding.title.text = activity.mApp.getLocalizedString(
                        StringRes.membership_expired_subhead,
                        "membership_expired_subhead"
                    )
                    if (!pricePerMonth.isNullOrEmpty()) {
                        binding.memberShipSubtitle.visibility = View.VISIBLE
                        binding.memberShipSubtitle.text =
                            activity.mApp.getFormattedLocalizedString(
                                StringRes.renew_at_membership,
                                "renew_at_membership",
                                pricePerMonth
                            )
                    } else {
                        binding.memberShipSubtitle.visibility = View.GONE
                    }
                }
            }
            // Fetches the membership model. On success the model is stored on the item, so later
            // binds of this row skip the request and draw from the cache.
            fun fetchMembership(item: TorvoBexMain, membershipStatus: Any?) {
                CategoryRepository.fetchMembership(object : CategoryRepository.MembershipCallback<MembershipModel> {
                    override fun onSuccess(membershipModel: MembershipModel) {
                        item.memberShipModel = membershipModel
                        bindMembershipText(membershipModel, membershipStatus)
                        binding.membershipLayout.layoutParams.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    }

                    // Keeps the row collapsed. memberShipModel stays null, so the next bind
                    // requests again.
                    override fun onError(message: ErrorDetails?) {
                        binding.membershipLayout.layoutParams.height = 0
                    }
                })
            }


            val utility = SessionUtility.getInstance(activity)
            val membershipStatus = utility.sessionStatus?.status
            // Collapsed before anything else, so a recycled holder shows no old membership content
            // while the request runs or when the session is restricted.
            binding.membershipLayout.layoutParams.height = 0
            val color = ContextCompat.getColor(activity, ColorRes.colorPrimary70)
            val colorFilter = SimpleColorFilter(color)
            // The "**" key path matches every layer, so the whole animation is tinted with
            // colorPrimary70 through a color filter.
            val keyPath = KeyPath("**")
            val colorCallback = LottieValueCallback<ColorFilter>(colorFilter)
            binding.membershipAnimation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, colorCallback)
            // A restricted session returns here with the row at zero height and no click listener
            // set in this bind.
            if (utility.isRestricted) {
                return
            }
            if (item.memberShipModel == null) {
                binding.membershipLayout.layoutParams.height = 0
                fetchMembership(item, membershipStatus)
            } else {
                binding.membershipLayout.visibility = View.VISIBLE
                binding.membershipLayout.layoutParams.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
                bindMembershipText(item.memberShipModel, membershipStatus)
            }
            // Reached on both branches, so the click listener is in place even while the row waits
            // for the fetch.
            binding.membershipLayout.setOnClickListener { onMembershipClick(it) }
        }

        /**
         * Opens MembershipBottomSheet with the home_screen source, then records the click.
         */
        private fun onMembershipClick(v: View) {
            val tag = MembershipBottomSheet.newInstance("home_screen", null)
            tag.show(activity.supportFragmentManager, tag.tag)
            AnalyticsTracker.trackMembershipClick("home_screen")
        }
    }

    //FOOTER
    class FooterViewHolder(
        private val activity: BaseActivity, private val binding: FooterItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Chooses between a generic message with a web link and a personalised message, depending
         * on whether the graphy2Details session string is empty.
         */
        fun bind() {
            val graphy2Details = SessionUtility.getInstance(activity).getString("graphy2Details")
            binding.openGraphyBtn.text =
                activity.mApp.getLocalizedString(
                    StringRes.follow_me_on_graphy,
                    "follow_me_on_graphy"
                )
            // Covers both null and empty. In this branch the button and the message text both open
            // the same web page.
            if (graphy2Details.isNullOrEmpty()) {
                binding.graphyMessage.text =
                    activity.mApp.getLocalizedString(
                        StringRes._100k_creators_trust_graphy_to_teach_online,
                        "_100k_creators_trust_graphy_to_teach_online"
                    )
                binding.imgProfilePic.visibility = View.GONE
                binding.openGraphyBtn.setOnClickListener { v: View ->
                    onOpenGraphyClick(
                        v
                    )
                }
                binding.graphyMessage.setOnClickListener { v: View ->
                    onOpenGraphyDefaultClick(
                        v
                    )
                }
            } else {
                // Precondition: the string must be a JSON object with a "referrer" field, because
                // JSONObject and getString throw JSONException otherwise. profilepic is optional
                // and falls back to the default avatar.
                val graphyDetail = JSONObject(graphy2Details)
                val referrer = graphyDetail.getString("referrer")
                binding.imgProfilePic.visibility = View.VISIBLE
                ImagePickerHelper.loadImage(
                    binding.imgProfilePic,
                    graphyDetail.optString("profilepic", ""),
                    SharedDrawableRes.default_avatar
                )
                binding.graphyMessage.text =
                    activity.mApp.getLocalizedString(
                        StringRes.watch_my_streans_on_graphy_app,
                        "watch_my_streans_on_graphy_app"
                    )
                binding.openGraphyBtn.setOnClickListener { view ->
                    openGraphyApp(
                        referrer,
                        view
                    )
                }
            }
        }

        /**
         * Builds the link with ApiUrls.tenantName as the campaign parameter.
         */
        private fun onOpenGraphyClick(v: View) {
            ScreenUtils.openUrl(
                activity,
                "https://creators.example?utm_campaign=${ApiUrls.tenantName}&utm_source=gc&utm_medium=home&utm_device=android"
            )
        }

        /**
         * Opens the same link as onOpenGraphyClick, attached to the message text.
         */
        private fun onOpenGraphyDefaultClick(v: View) {
            ScreenUtils.openUrl(
                activity,
                "https://creators.example?utm_campaign=${ApiUrls.tenantName}&utm_source=gc&utm_medium=home&utm_device=android"
            )
        }

        /**
         * Tries a market: URI first, which an installed store app handles. If no activity can
         * handle it, startActivity throws ActivityNotFoundException and the same listing opens as
         * a web URL. Both URIs carry the referrer as a query parameter.
         */
        private fun openGraphyApp(referrer: String, v: View) {
            try {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.creatorapp&referrer=$referrer")
                    )
                )
            } catch (anf: ActivityNotFoundException) {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.creatorapp&referrer=$referrer")
                    )
                )
            }
        }
    }

    /**
     * Binds the live-sessions row. It makes one request for the newest sessions on the first bind,
     * uses the cached total on later binds, and does no scroll paging.
     */
    class LiveSessionsViewHolder(
        val activity: BaseActivity?, private val adapter: TorvoBexAdapter2,
        val binding: SectionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TorvoBexMain, position: Int) {
            val storeHomeEntity = item.storeHomeEntity
            // Starts in the loading layout. showLiveSessions or hideLiveSessions replaces it, and
            // a cached TOTAL_ITEMS of -1 leaves it in place.
            binding.sectionContainer.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.seeMoreLayout.root.visibility = View.VISIBLE

            val isLoading = Ref.BooleanRef()
            val title = storeHomeEntity?.title
            // Written on every bind; onCoursesViewAllClick reads this flag and does nothing for
            // such items.
            item.isLiveSessionsSection = true

            activity?.let { mActivity ->
                SectionLayoutHelper.bindTitle(
                    mActivity, title,
                    storeHomeEntity?.titleIcon
                        ?: DrawableRes.ic_live_session_white,
                    binding.titleLayout
                )

                binding.titleLayout.viewMoreIcon.visibility = View.VISIBLE
                binding.sectionContainer.layoutParams =
                    SectionLayoutHelper.createMarginParams(
                        mActivity, 0,
                        0
                    )
                binding.titleLayout.root.visibility = View.VISIBLE

                binding.titleLayout.viewMoreButton.setOnClickListener { view ->
                    onLiveSessionsViewAllClick(view)
                }
                binding.titleLayout.viewMoreButton.visibility = View.VISIBLE

                // Always true for this row, whatever the total turns out to be.
                item.shouldShowViewMore = true

                binding.footerButton.visibility = View.GONE

                // Boxed like in the course holder, so the fetch callback can swap the layout
                // manager and adapter when there is a single session.
                val linearLayoutManager = Ref.ObjectRef<WrapContentLinearLayoutManager?>()
                linearLayoutManager.element = WrapContentLinearLayoutManager(
                    mActivity, RecyclerView.HORIZONTAL, false
                )

                val itemAdapter = Ref.ObjectRef<TorvoBexLiveSessionItemAdapter?>()
                itemAdapter.element = TorvoBexLiveSessionItemAdapter(
                    mActivity, storeHomeEntity?.liveSessionsList ?: ArrayList(),
                    isAvailableClickable = false, isFromPurchaseList = false, allowCardWidthClickEvent = false
                )

                binding.recyclerView.apply {
                    layoutManager = linearLayoutManager.element
                    this.adapter = itemAdapter.element
                    isNestedScrollingEnabled = false
                }

                // The flag is set before the request, so a rebind while it is in flight uses the
                // cached branch; onError clears it for a retry.
                if (!item.isDataListFetched) {
                    item.isDataListFetched = true
                    fetchLiveSessions(
                        itemAdapter, item, linearLayoutManager, storeHomeEntity,
                        isLoading, position
                    )
                } else {
                    // The cached branch makes no request: a total above 0 shows the row, 0
                    // collapses it, and -1 keeps the loading layout.
                    if (item.TOTAL_ITEMS > 0) {
                        showLiveSessions(position)
                    } else if (item.TOTAL_ITEMS != -1) {
                        hideLiveSessions(position)
                    }
                }
            }
        }

        private fun onLiveSessionsViewAllClick(view: View) {
            val intent = Intent(activity, ViewAllLiveSessionsActivity::class.java)
            activity?.startActivity(intent)
        }

        private fun fetchLiveSessions(
            itemAdapter: Ref.ObjectRef<TorvoBexLiveSessionItemAdapter?>, item: TorvoBexMain,
            layoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager?>,
            storeHomeEntity: StoreHomeEntity?, isLoading: Ref.BooleanRef, position: Int
        ) {
            // This always asks for the first 20 sessions, newest start time first. The page is fixed
            // at 0 and no scroll listener is added, so no further pages load here.
            val request = LiveSessionApiModel(
                page = 0,
                pageSize = 20,
                sort = Sort(
                    field = "startTime",
                    order = "descend"
                )
            )
            val session = SessionUtility.getInstance(activity)

            CategoryRepository.fetchLiveSessions(session, request,object : CategoryRepository.ApiCallback<LiveSessionsListResponse> {
                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                    if (activity == null) return
                    itemAdapter.element?.removeLoader()
                    // A null hasMore counts as false.
                    item.hasMore = liveSessionsListResponse.hasMore == true
                    item.TOTAL_ITEMS = liveSessionsListResponse.total ?: 0
                    // Exactly one session triggers the same swap the course holder makes: a
                    // single-argument layout manager and a new adapter built over the entity's
                    // session list.
                    if (item.TOTAL_ITEMS == 1) {
                        layoutManager.element = WrapContentLinearLayoutManager(activity)
                        itemAdapter.element = TorvoBexLiveSessionItemAdapter(
                            activity, storeHomeEntity?.liveSessionsList ?: ArrayList(),
                            isAvailableClickable = false, isFromPurchaseList = false, allowCardWidthClickEvent = false
                        )
                        binding.recyclerView.layoutManager = layoutManager.element
                        binding.recyclerView.adapter = itemAdapter.element
                    }
                    // A null data list appends nothing, but the row is still shown when the total
                    // is at least 1.
                    val finalList = liveSessionsListResponse.data
                    if (finalList != null) {
                        itemAdapter.element?.appendItems(finalList)
                    }

                    if (item.TOTAL_ITEMS < 1) {
                        hideLiveSessions(position)
                    } else {
                        showLiveSessions(position)
                    }
                    isLoading.element = false
                }

                // Clears the fetched flag so the next bind retries, and collapses the row
                // meanwhile.
                override fun onError(error: ErrorDetails?) {
                    item.isDataListFetched = false
                    itemAdapter.element?.removeLoader()
                    hideLiveSessions(position)
                }
            })
        }

        /**
         * Replaces the loading layout with the session list and clears this position's collapsed
         * mark.
         */
        private fun showLiveSessions(position: Int) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.seeMoreLayout.root.visibility = View.GONE
            binding.sectionContainer.visibility = View.VISIBLE
            binding.sectionContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adapter.removeExpandedState(position)
        }

        /**
         * Collapses the section to zero height and records the position in expandedStates.
         */
        private fun hideLiveSessions(position: Int, isRestore: Boolean = true) {
            binding.sectionContainer.visibility = View.GONE
            binding.sectionContainer.layoutParams.height = 0
            adapter.setExpandedState(position)
        }

    }

    /**
     * The view type is the TorvoBexType value for the item's dataType. onBindViewHolder maps it
     * back and casts, so each type must create its matching holder class here.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return TorvoBexType.fromDataType(item?.dataType).value
    }

    /**
     * Builds the holder for each type. Every binding is inflated against parent with attachToRoot
     * false, since RecyclerView attaches the view itself. Types without a case get
     * DefaultViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater =  LayoutInflater.from(activity)
        return when (TorvoBexType.fromValue(viewType)) {
            TorvoBexType.STORE_CAROUSEL -> StoreCarouselViewHolder(
                activity,
                listener, this,
                PlaceholderBinding.inflate(inflater, parent, false)
            )

            TorvoBexType.CONTINUE_WATCHING ->
                ContinueWatchingViewHolder(
                    activity, this,
                    SectionItemBinding.inflate(inflater, parent, false)
                )
            TorvoBexType.FOOTER -> FooterViewHolder(
                activity,
                FooterItemBinding.inflate(inflater, parent,false)
            )

            TorvoBexType.LIVE_SESSIONS -> LiveSessionsViewHolder(
                activity, this,
                SectionItemBinding.inflate(inflater, parent, false)
            )

            TorvoBexType.COURSE ->
                CourseViewHolder(
                    activity, this,
                    SectionItemBinding.inflate(inflater, parent, false)
                )

            TorvoBexType.PACKAGE ->
                PackageViewHolder(
                    activity, this,
                    SectionItemBinding.inflate(inflater, parent, false)
                )

            TorvoBexType.CATEGORY -> CategoryViewHolder(activity, listener, this,
                SectionItemBinding.inflate(inflater, parent, false)
            )

            TorvoBexType.MEMBERSHIP -> MembershipViewHolder(
                activity,
                this, MembershipItemBinding.inflate(inflater, parent, false)
            )

            // LOADING rows use StoreItemViewHolder, which is bound without a TorvoBexMain item.
            TorvoBexType.LOADING -> StoreItemViewHolder(
                activity,
                LoadingItemBinding.inflate(inflater, parent, false)
            )

            else -> DefaultViewHolder(activity, this,
                DefaultItemBinding.inflate(inflater, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type comes from holder.itemViewType, the value getItemViewType returned when this
        // holder was created, so each cast below matches what onCreateViewHolder built for that
        // value.
        val torvoBexType = TorvoBexType.fromValue(holder.itemViewType)
        when (torvoBexType) {
            TorvoBexType.MEMBERSHIP ->
                (holder as MembershipViewHolder).bind(items[position], position)
            TorvoBexType.CATEGORY -> (holder as CategoryViewHolder).bind(items[position], position)
            TorvoBexType.COURSE -> (holder as CourseViewHolder).bind(items[position], position)
            TorvoBexType.STORE_CAROUSEL -> (holder as StoreCarouselViewHolder).bind(
                items[position],
                position
            )

            TorvoBexType.CONTINUE_WATCHING -> (holder as ContinueWatchingViewHolder).bind(
                items[position],
                position
            )
            TorvoBexType.LIVE_SESSIONS ->
                (holder as LiveSessionsViewHolder).bind(items[position], position)

            TorvoBexType.PACKAGE ->
                (holder as PackageViewHolder).bind(items[position], position)

            // Loading and footer rows ignore the item at this position.
            TorvoBexType.LOADING -> (holder as StoreItemViewHolder).setItemHeight()
            TorvoBexType.FOOTER -> (holder as FooterViewHolder).bind()
            else -> (holder as DefaultViewHolder).bind(items[position], position)

        }
    }

    /**
     * Appends rather than replaces, so existing rows keep their positions, their cached paging
     * state and their expandedStates keys. For example, 5 items plus 3 new ones notify an
     * insertion of 3 starting at position 5.
     */
    fun submitList(newGraphyList: List<TorvoBexMain>) {
        items.addAll(newGraphyList)
        // The new items occupy the last newGraphyList.size positions
        notifyItemRangeInserted(items.size - newGraphyList.size, newGraphyList.size)
    }

    /**
     * Marks the row as collapsed; writing again for a position that is already marked changes
     * nothing.
     */
    fun setExpandedState(position: Int) {
        expandedStates[position] = true
    }

    /**
     * Clears the collapsed mark; a position with no entry is left as it is.
     */
    fun removeExpandedState(position: Int) {
        if (expandedStates.containsKey(position)) {
            expandedStates.remove(position)
        }
    }
}
