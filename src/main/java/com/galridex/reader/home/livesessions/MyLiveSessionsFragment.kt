/*
 * Shows a horizontal row of sessions happening now above a paged vertical list of upcoming or past
 * live sessions, all inside one scroll view. onViewCreated sizes the placeholder cards, builds
 * both adapters, starts both fetches and wires the chips and pull-to-refresh. Paging state
 * (pageIndex, loadedCount, hasMore, isLoadingMore) is shared by loadSessions, the scroll listener
 * and the chip and refresh handlers, which reset it before asking for page 0 again.
 * sessionsRequestId makes callbacks from superseded list requests return without touching the UI.
 * A download-complete receiver lives from onStart to onStop and passes download ids to the view
 * model.
 */
package com.galridex.reader.home.livesessions

import app.torvobex.adapters.TorvoBexLiveSessionItemAdapter
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import app.catalog.NotesDownloadViewModel
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.ScreenUtils
import app.databinding.FragmentMyLiveSessionsBinding
import res.ColorRes
import res.DrawableRes
import res.StringRes

class MyLiveSessionsFragment : BaseFragment() {

    /**
     * Set in onCreate from the host activity and used only to resolve chip text colours.
     */
    private var activity: BaseActivity? = null
    lateinit var binding: FragmentMyLiveSessionsBinding
    /**
     * Scoped to this fragment in onCreate; it is handed to the sessions adapter and told about
     * finished downloads.
     */
    private lateinit var myLiveSessionsViewModel: NotesDownloadViewModel
    private lateinit var downloadCompleteReceiver: BroadcastReceiver
    var sessionsAdapter: TorvoBexLiveSessionItemAdapter? = null
    var happeningNowAdapter: TorvoBexLiveSessionItemAdapter? = null
    /**
     * True while a next-page request is outstanding, so checkLoadMore will not start another one
     * until a callback clears it.
     */
    var isLoadingMore: Boolean = false
    /**
     * Next page to request; it advances only on success, so after a failed page the same index is
     * asked for again.
     */
    var pageIndex: Int = 0
    /**
     * Running sum of each successful response's total since the last reset; it only decides
     * between the list and the empty state.
     */
    var loadedCount: Int = 0
    private var pageSize: Int = 12
    /**
     * Taken from the last successful response; checkLoadMore clears it before requesting, so one
     * near-bottom scroll starts at most one request.
     */
    var hasMore: Boolean = false
    private val logTag = "MyLiveSessionsFragment"
    private var isUpcoming = true
    /**
     * Incremented by every loadSessions call; a callback whose captured id is older, for example a
     * page still loading when the user switches chips, is ignored.
     */
    private var sessionsRequestId = 0
    /**
     * Kept as one instance so it can be removed and re-added by identity.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener { checkLoadMore() }

    /**
     * Asks for the first 20 sessions whose happeningNow filter equals true; on refresh the old
     * cards are cleared only when the reply arrives. Both callbacks stop the refresh spinner.
     */
    private fun loadHappeningNow(isRefresh: Boolean) {
        val filterBuyHappeningNow = ArrayList<HappeningNow>()
        val filters2 = Filters2()
        filterBuyHappeningNow.add(HappeningNow("EQUALS",true))
        filters2.setHappeningNow(filterBuyHappeningNow)

        val liveSessionApiModel = LiveSessionApiModel(
            filters = filters2,
            page = 0,
            pageSize = 20
        )

        CategoryRepository.fetchLiveSessions(
            liveSessionApiModel,
            object : CategoryRepository.ApiCallback<LiveSessionsListResponse> {
                override fun onError(error: ErrorDetails?) {
                    binding.refreshLayoutRoot.isRefreshing = false
                }

                override fun onSuccess(response: LiveSessionsListResponse) {
                    binding.refreshLayoutRoot.isRefreshing = false

                    if (isRefresh) {
                        happeningNowAdapter?.clearItems()
                    }

                    // A positive total shows the row and appends the returned data; otherwise the
                    // row is hidden and the webinar empty-state label is shown.
                    if (response.total!! > 0) {
                        binding.happeningNowList.visibility = View.VISIBLE
                        binding.happeningNowEmptyState.visibility = View.GONE
                        response.data?.let { happeningNowAdapter?.appendItems(it) }
                    } else {
                        binding.happeningNowList.visibility = View.GONE
                        binding.txtWebinarEmptyState.text = getStringProvider().getLocalizedString(StringRes.webinar_empty_state_label,"webinar_empty_state_label")
                        binding.happeningNowEmptyState.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Upcoming filters pastSession equals false sorted by startTime ascending; past filters
     * pastSession equals true sorted descending. Both request page pageIndex of size pageSize. The
     * shimmer shows now and is hidden by either callback.
     */
    fun loadSessions(isRefresh: Boolean = false, isUpcoming: Boolean = true) {
        val filteredBuyPastSession = ArrayList<PastSession>()
        val filters = Filters()
        var liveSessionApiModel: LiveSessionApiModel? = null
        if (isUpcoming) {
            filteredBuyPastSession.add(PastSession("EQUALS",false))
            filters.setPastSession(filteredBuyPastSession)
            liveSessionApiModel = LiveSessionApiModel(
                filters = filters,
                page = pageIndex,
                pageSize = pageSize,
                sort = Sort("startTime", "ascend")
            )
        } else {
            filteredBuyPastSession.add(PastSession("EQUALS",true))
            filters.setPastSession(filteredBuyPastSession)
            liveSessionApiModel = LiveSessionApiModel(
                filters = filters,
                page = pageIndex,
                pageSize = pageSize,
                sort = Sort("startTime", "descend")
            )
        }

        binding.shimmerLayout.root.visibility = View.VISIBLE
        // Captured by the callbacks below so they can tell whether a newer call has replaced this
        // one.
        val requestId = ++sessionsRequestId

        CategoryRepository.fetchLiveSessions(
            liveSessionApiModel,
            object : CategoryRepository.ApiCallback<LiveSessionsListResponse> {
                override fun onError(error: ErrorDetails?) {
                    if (requestId != sessionsRequestId) return
                    binding.refreshLayoutRoot.isRefreshing = false
                    binding.shimmerLayout.root.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                    isLoadingMore = false
                    // checkLoadMore cleared hasMore before this request, so it is restored for
                    // later pages to let the next scroll retry; a failed first page leaves it
                    // unchanged.
                    if (pageIndex > 0) hasMore = true
                }

                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                    if (requestId != sessionsRequestId) return
                    binding.refreshLayoutRoot.isRefreshing = false

                    // Clearing happens here, not when the request starts, so the old items stay
                    // visible until the new first page arrives.
                    if (isRefresh) {
                        sessionsAdapter?.clearItems()
                    }

                    // The bottom progress bar is shown by checkLoadMore only for later pages, so
                    // only those hide it here.
                    if (pageIndex > 0)
                        binding.progressBar.visibility = View.GONE

                    isLoadingMore = false
                    // Example: page 0 returns total 12, giving pageIndex 1 and loadedCount 12;
                    // page 1 then returns total 5, giving pageIndex 2 and loadedCount 17.
                    pageIndex++
                    loadedCount += liveSessionsListResponse.total ?: 0
                    hasMore = liveSessionsListResponse.hasMore ?: false

                    // New items are appended only on this branch; a sum of zero hides the list and
                    // shows the empty state instead.
                    if (loadedCount > 0) {
                        binding.list.visibility = View.VISIBLE
                        binding.emptyStateLayout.visibility = View.GONE
                        liveSessionsListResponse?.data?.let { sessionsAdapter?.appendItems(it) }
                    } else {
                        binding.list.visibility = View.GONE
                        binding.emptyStateLayout.visibility = View.VISIBLE
                    }

                    binding.shimmerLayout.root.visibility = View.GONE
                }
            })
    }

    /**
     * Measures the gap between the bottom of the scroll view's last child and the bottom of the
     * visible area. Example: child bottom 2000, height 1800 and scrollY 150 give a gap of 50,
     * which is under 100 and loads the next page if one is expected.
     */
    private fun checkLoadMore() {
        val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
        val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)
        if (diff < 100 && !isLoadingMore && hasMore) {
            // Both flags change before the request, because scroll events keep firing while it is
            // in flight.
            hasMore = false
            isLoadingMore = true
            binding.progressBar.visibility = View.VISIBLE
            loadSessions(false, isUpcoming)
        }
    }

    private fun setupViews() {
        binding.txtHappeningSoon.text = getStringProvider().getLocalizedString(StringRes.happening_soon,"happening_soon")
        binding.upcomingTitle.text = getStringProvider().getLocalizedString(StringRes.upcoming,"upcoming")
        binding.pastTitle.text = getStringProvider().getLocalizedString(StringRes.past,"past")
        binding.webinarEmptyState.text = getStringProvider().getLocalizedString(StringRes.webinars_will_show_up_here,"webinars_will_show_up_here")

        // --- Happening Now (horizontal) ---
        val happeningLayoutManager = WrapContentLinearLayoutManager(
            requireActivity(), LinearLayoutManager.HORIZONTAL, false
        )
        // Starts empty and is filled by loadHappeningNow.
        happeningNowAdapter = TorvoBexLiveSessionItemAdapter(
            getActivity() as BaseActivity,
            mLiveSessionList = ArrayList(),
            isAvailableClickable = false,
            isFromPurchaseList = false,
            allowCardWidthClickEvent = true
        )
        binding.happeningNowList.layoutManager = happeningLayoutManager
        binding.happeningNowList.adapter = happeningNowAdapter
        binding.happeningNowList.isNestedScrollingEnabled = false
        loadHappeningNow(false)

        // --- Upcoming / Past sessions (vertical) ---
        val sessionsLayoutManager = WrapContentLinearLayoutManager(
            requireActivity(), LinearLayoutManager.VERTICAL, false
        )
        // Receives the view model so list items can work with download state.
        sessionsAdapter = TorvoBexLiveSessionItemAdapter(
            getActivity() as BaseActivity,
            ArrayList(),
            isAvailableClickable = true,
            false, true, myLiveSessionsViewModel
        )
        binding.list.layoutManager = sessionsLayoutManager
        binding.list.adapter = sessionsAdapter
        binding.list.isNestedScrollingEnabled = false

        // Attached now and again on each window attach; removing first on attach keeps it from
        // being registered twice, and detaching removes it.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        binding.scrollView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
                v.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
            }
        })

        // The first load uses the current tab, which defaults to upcoming.
        loadSessions(false, isUpcoming)
    }

    private fun setupClickListeners() {
        // Tapping the selected chip does nothing; otherwise paging is reset, page 0 is requested
        // with isRefresh so the adapter is cleared on arrival, and the chip styles swap.
        binding.upcomingChipLayout.setOnClickListener { view ->
            if (isUpcoming == true)
                return@setOnClickListener
            else {
                pageSize = 12
                // Must be reset before loadSessions, which reads pageIndex and pageSize when it
                // builds the request.
                pageIndex = 0
                loadedCount = 0
                isUpcoming = true
                hasMore = false
                loadSessions(true, isUpcoming)
                view.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                activity?.let { binding.upcomingTitle.setTextColor(it.getColor(ColorRes.white)) }
                binding.pastChipLayout.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                activity?.let { binding.pastTitle.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
            }
        }

        binding.pastChipLayout.setOnClickListener { view ->
            if (isUpcoming == false)
                return@setOnClickListener
            else {
                pageSize = 12
                pageIndex = 0
                loadedCount = 0
                isUpcoming = false
                hasMore = false
                loadSessions(true, isUpcoming)
                view.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                activity?.let { binding.pastTitle.setTextColor(it.getColor(ColorRes.white)) }
                binding.upcomingChipLayout.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                activity?.let { binding.upcomingTitle.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
            }
        }

        // Reloads both lists and always returns to the upcoming tab, whichever tab was selected,
        // restyling the chips to match.
        binding.refreshLayoutRoot.setOnRefreshListener {
            loadHappeningNow(true)
            pageSize = 12
            pageIndex = 0
            isUpcoming = true
            hasMore = false
            loadedCount = 0
            loadSessions(true, true)
            binding.upcomingChipLayout.setBackgroundResource(DrawableRes.bg_category_chip_selected)
            activity?.let { binding.upcomingTitle.setTextColor(it.getColor(ColorRes.white)) }
            binding.pastChipLayout.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
            activity?.let { binding.pastTitle.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
        }
    }

    /**
     * The card width is the screen width minus 80 dp; the height derived from it is applied to the
     * four shimmer placeholder cards.
     */
    fun adjustCardHeights() {
        val coursesWidth = ScreenUtils.getScreenWidth(requireActivity()) - ScreenUtils.dpToPx(80F)
        val cardHeight = ScreenUtils.getCardHeight(coursesWidth)
        binding.shimmerLayout.card1.root.layoutParams.height = cardHeight
        binding.shimmerLayout.card2.root.layoutParams.height = cardHeight
        binding.shimmerLayout.card3.root.layoutParams.height = cardHeight
        binding.shimmerLayout.card4.root.layoutParams.height = cardHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields are set before onViewCreated, where setupViews passes the view model to the
        // adapter.
        activity = getActivity() as BaseActivity
        myLiveSessionsViewModel = ViewModelProvider(this)[NotesDownloadViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the lateinit binding must exist before onViewCreated and any
        // callback use it.
        binding = FragmentMyLiveSessionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // A new receiver is made on each start; it reads the finished download's id, or -1 when
        // the extra is missing, and passes it to updateStatus.
        downloadCompleteReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                myLiveSessionsViewModel.updateStatus(context, downloadId)
            }
        }
        val context: Context? = context
        AppUtils.registerReceiver(
            context, downloadCompleteReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), true
        )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart.
        context?.unregisterReceiver(downloadCompleteReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Card heights are set first, then setupViews builds the adapters and starts the requests,
        // then the chip and refresh handlers are wired.
        adjustCardHeights()
        setupViews()
        setupClickListeners()
    }

    companion object
}
