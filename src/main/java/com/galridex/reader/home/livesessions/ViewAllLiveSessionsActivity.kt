/*
 * Lists live sessions page by page, switching between upcoming and recorded sessions with two
 * chips and reloading on pull to refresh. Every load goes through loadSessions, which builds the
 * filter and sort for the chosen mode and sends the current page to the category repository. The
 * paging state (page, isLoading, hasMore, totalCount) is shared by the scroll listener, the chip
 * and refresh handlers and the response callbacks. A generation counter, bumped on each clearing
 * load, makes the callbacks ignore responses from an older mode or refresh.
 */
package com.galridex.reader.home.livesessions

import app.torvobex.adapters.TorvoBexLiveSessionItemAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.enableEdgeToEdge
import app.databinding.ActivityViewAllLiveSessionsBinding
import resources.ColorRes
import resources.DrawableRes

class ViewAllLiveSessionsActivity : BaseActivity() {

    lateinit var binding: ActivityViewAllLiveSessionsBinding
    var adapter: TorvoBexLiveSessionItemAdapter? = null

    var isLoading = false
    /**
     * Bumped by each clearing load; a callback whose captured value no longer matches returns
     * without touching the UI or the paging state.
     */
    private var loadGeneration = 0
    /**
     * Zero-based page to request next; it advances only after a successful response.
     */
    var page = 0
    private var pageSize = 12
    /**
     * Sum of the total field of each response since the last reset; while it is zero the empty
     * state is shown.
     */
    var totalCount = 0
    var hasMore = false

    private val TAG = "ViewAllLiveSessionsActivity"
    private var showUpcoming = true // Default to upcoming

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewAllLiveSessionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        enableEdgeToEdge(binding.swipeRefreshLayout, false)
        
        // Runs before the first load so the shimmer placeholders already have their height when
        // they appear.
        adjustItemHeights()
        setupRecyclerView()
        bindClickListeners()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = TorvoBexLiveSessionItemAdapter(
            context = this,
            mLiveSessionList = ArrayList(),
            isAvailableClickable = true,
            isFromPurchaseList = true
        )
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = adapter
        // Paging is driven by scrollView's scroll events rather than by the list's own scrolling.
        binding.recyclerView.isNestedScrollingEnabled = false

        // Load the next page when the scroll container nears its bottom
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
                // The last child is the scroll content, and diff is how far its bottom lies below
                // the visible area: bottom 3000, height 2000 and scrollY 950 give 50, which is
                // under 100 and starts a load.
                val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
                val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)

            if (diff < 100 && !isLoading && hasMore) {
                // Clearing hasMore before the request stops repeated scroll callbacks from
                // starting a second load. The response sets it again.
                hasMore = false
                isLoading = true
                binding.paginationProgress.visibility = View.VISIBLE
                loadSessions(showUpcoming = showUpcoming)
            }
        }

        // Initial load of page 0 of upcoming sessions.
        loadSessions(showUpcoming = showUpcoming)
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
        
        // Upcoming button click listener
        binding.upcomingChip.setOnClickListener {
            // Tapping the chip that is already active does nothing; otherwise the paging state
            // resets before the clearing load.
            if (!showUpcoming) {
                pageSize = 12
                page = 0
                showUpcoming = true
                hasMore = false
                totalCount = 0
                
                // clear = true bumps the generation, so a page still in flight for the old mode is
                // dropped, and the adapter is emptied only when the new first page arrives.
                loadSessions(clear = true, showUpcoming = true)
                
                // Update button states
                binding.upcomingChip.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                binding.upcomingChipText.setTextColor(getColor(ColorRes.white))
                binding.recordedChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                binding.recordedChipText.setTextColor(getColor(ColorRes.colorNeutral30))
            }
        }
        
        // Recorded button click listener
        binding.recordedChip.setOnClickListener {
            if (showUpcoming) {
                pageSize = 12
                page = 0
                showUpcoming = false
                hasMore = false
                totalCount = 0
                
                loadSessions(clear = true, showUpcoming = false)
                
                // Update button states
                binding.recordedChip.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                binding.recordedChipText.setTextColor(getColor(ColorRes.white))
                binding.upcomingChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                binding.upcomingChipText.setTextColor(getColor(ColorRes.colorNeutral30))
            }
        }
        
        // Enable pull-to-refresh functionality
        binding.swipeRefreshLayout.setOnRefreshListener {
            pageSize = 12
            page = 0
            showUpcoming = true
            hasMore = false
            totalCount = 0

            loadSessions(clear = true, showUpcoming = true)
            binding.upcomingChip.setBackgroundResource(DrawableRes.bg_category_chip_selected)
            binding.upcomingChipText.setTextColor(getColor(ColorRes.white))
            binding.recordedChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
            binding.recordedChipText.setTextColor(getColor(ColorRes.colorNeutral30))        }
    }

    fun loadSessions(clear: Boolean = false, showUpcoming : Boolean = true) {
        val pastSessions = ArrayList<PastSession>()
        val filter: PastSession
        val sort : Sort
        // Only clearing loads start a new generation, so paging loads never discard one another's
        // responses.
        if (clear) loadGeneration++
        val generation = loadGeneration

        // Upcoming means pastSession EQUALS false sorted by start time ascending; recorded means
        // true, newest first.
        if (showUpcoming) {
            filter = PastSession("EQUALS", false)
            sort = Sort(field = "startTime", order = "ascend")
        } else {
            filter = PastSession("EQUALS", true)
            sort = Sort(field = "startTime", order = "descend")

        }
        pastSessions.add(filter)
        
        val filters = Filters()
        filters.pastSession = pastSessions
        
        val request = LiveSessionApiModel(
            filters = filters,
            page = page,
            pageSize = pageSize,
            sort = sort,
        )

        // Show loader only for initial load
        if (page == 0) {
            binding.shimmerLayout.root.visibility = View.VISIBLE
        }

        CategoryRepository.fetchLiveSessions(mSessionUtility, request, object : CategoryRepository.ApiCallback<LiveSessionsListResponse> {
            override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                if (generation != loadGeneration) return
                binding.swipeRefreshLayout.isRefreshing = false
                // Items are cleared here rather than on the tap, so the old list stays visible
                // until the new data arrives.
                if (clear) adapter?.clearItems()
                if(page > 0){
                    binding.paginationProgress.visibility = View.GONE

                }
                isLoading = false
                // A failed page is never counted, so a retry requests the same page number.
                page++
                totalCount += liveSessionsListResponse.total ?: 0
                // A null hasMore counts as no further pages.
                hasMore = liveSessionsListResponse.hasMore == true

                // With totalCount at zero the empty state shows and any data in the response is
                // not appended.
                if(totalCount > 0){
                    binding.recyclerView.visibility = View.VISIBLE
                    binding.emptyStateLayout.visibility = View.GONE
                    liveSessionsListResponse.data?.let { adapter?.appendItems(it) }

                }else{
                    binding.recyclerView.visibility = View.GONE
                    binding.emptyStateLayout.visibility = View.VISIBLE
                }

                // Hide main loader after success
                binding.shimmerLayout.root.visibility = View.GONE
            }

            override fun onError(error: ErrorDetails?) {
                if (generation != loadGeneration) return
                binding.swipeRefreshLayout.isRefreshing = false
                binding.shimmerLayout.root.visibility = View.GONE
                binding.paginationProgress.visibility = View.GONE
                isLoading = false
                // A failed later page turns scroll paging back on so that page can be retried; a
                // failed first page leaves hasMore false until a refresh or chip tap.
                if (page > 0) hasMore = true
            }
        })
    }

    fun adjustItemHeights() {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val padding = ScreenUtils.dpToPx(40f)
        val itemWidth = screenWidth - padding
        // The placeholder height comes from the screen width less ScreenUtils.dpToPx(40f), passed
        // through ScreenUtils.roundToInt.
        val itemHeight = ScreenUtils.roundToInt(itemWidth)

        // Apply the height to each placeholder item
        binding.shimmerLayout.firstItem.thumbnail.layoutParams.height = itemHeight
        binding.shimmerLayout.secondItem.thumbnail.layoutParams.height = itemHeight
        binding.shimmerLayout.thirdItem.thumbnail.layoutParams.height = itemHeight
        binding.shimmerLayout.fourthItem.thumbnail.layoutParams.height = itemHeight
    }
}
