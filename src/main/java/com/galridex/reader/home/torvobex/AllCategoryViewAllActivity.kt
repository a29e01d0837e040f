/*
 * Shows one category block on top and a paged, vertically scrolled course feed below it.
 * setupCategoryList submits a single fixed section, and setupFeedList wires the feed adapter and a
 * scroll listener, then loads the first page. loadCourses asks CategoryRepository for pageSize
 * items starting at offset. Its callbacks advance offset, record total, append items and clear the
 * loading flag that keeps requests from overlapping. Leaving through back is logged as a page
 * exit.
 */
package com.galridex.reader.home.torvobex

import AppResources.DrawableRes
import AppResources.StringRes
import android.os.Bundle
import android.view.View
import app.torvobex.adapters.TorvoBexAdapter
import app.torvobex.adapters.TorvoBexType
import app.torvobex.adapters.CourseFeedAdapter
import app.torvobex.adapters.SectionLayoutHelper
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import app.databinding.ActivityAllCategoryViewAllBinding

class AllCategoryViewAllActivity : BaseActivity() {

    private val TAG = "AllCategoryViewAllActivity"

    private var layoutManager: WrapContentLinearLayoutManager? = null
    private var categoryAdapter: TorvoBexAdapter? = null
    var feedAdapter: CourseFeedAdapter? = null
    /**
     * Mirrors what was submitted to categoryAdapter and is only appended to.
     */
    private var items = arrayListOf<TorvoBexMain>()
    /**
     * Start index of the next page request, advanced by pageSize after each success; total is the
     * server-reported count that stops paging.
     */
    var offset = 0
    var total = 0
    var pageSize = 5
    /**
     * True while a scroll-triggered page request is in flight; both callbacks reset it.
     */
    var loading = false
    lateinit var binding : ActivityAllCategoryViewAllBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllCategoryViewAllBinding.inflate(layoutInflater)
        enableEdgeToEdge(binding.rootLayout, false)
        setContentView(binding.root)

        setupBackButton()
        setupCategoryList()
        setupFeedList()
    }

    private fun setupBackButton() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }
    private fun setupCategoryList() {
        val section = ArrayList<TorvoBexMain>()

        val type = TorvoBexType.CATEGORY.value

        var title = mApp.getSpString(StringRes.all_categories_title_any_feed, "all_categories_title_any_feed")


        // limit = 36 caps how many categories this block requests.
        val categoryFilter = CategoryRepository.createStoreHomeEntity(title, limit = 36)
        val torvoBexMain = TorvoBexMain(type, category = categoryFilter)

        section.add(torvoBexMain)

        layoutManager = WrapContentLinearLayoutManager(this)
        categoryAdapter = TorvoBexAdapter(this)
        binding.rvCategories.apply {
            layoutManager = this@AllCategoryViewAllActivity.layoutManager
            itemAnimator = null
            adapter = categoryAdapter
        }
        // Nested scrolling is off so the outer scrollView, not this list, handles scroll gestures.
        binding.rvCategories.setNestedScrollingEnabled(false)
        categoryAdapter!!.submitList(section)
        items.addAll(section)
    }

    private fun setupFeedList(){
        val section = ArrayList<TorvoBexMain>()

        val type = TorvoBexType.CATEGORY.value

        var title = mApp.getSpString(StringRes.all_categories_title_any_feed, "all_categories_title_any_feed")

        val categoryFilter = CategoryRepository.createStoreHomeEntity(title, limit = 36)
        val torvoBexMain = TorvoBexMain(type, category = categoryFilter)

        section.add(torvoBexMain)

        val feedLayoutManager = WrapContentLinearLayoutManager(this)

        val feedObject = AnalyticsTracker.buildSectionProperties("category_page", "All categories", false, 2, "vertical")

        feedAdapter = CourseFeedAdapter(
            this,
            ArrayList(),
            isVerticalLayout = true,
            isForBookmark = true,
            config = feedObject
        )
        binding.rvCourses.apply {
            layoutManager = feedLayoutManager
            itemAnimator = null
            adapter = feedAdapter
        }
        binding.rvCourses.setNestedScrollingEnabled(false)

        var course_title = mApp.getSpString(StringRes.all_courses_title_any_feed, "all_courses_title_any_feed")
        SectionLayoutHelper.bindTitle(this, course_title, DrawableRes.ic_torvobex_available_free, binding.titleLayout)

        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener {
            // diff is the last child's bottom minus the visible bottom edge. For example, bottom
            // 2000, height 1200 and scrollY 750 give diff 50, which is under 100 and triggers a
            // load.
            val view = binding.scrollView.getChildAt(binding.scrollView.getChildCount() - 1) as View
            val diff: Int = view.bottom - (binding.scrollView.getHeight() + binding.scrollView
                .getScrollY())

            // less than 100px from the bottom
            if (diff < 100) {
                // load more items
                if (!loading && (feedAdapter?.getItemList()?.size
                        ?: 0) < total
                ) {
                    // Set before the request so that repeated scroll events do not start duplicate
                    // page loads. onSuccess and onError reset it, so a later scroll can request
                    // the next page again.
                    loading = true
                    feedAdapter?.showLoadingFooter()
                    loadCourses()
                }
            }
        }
        // The first page is loaded directly, without setting loading or adding the footer.
        loadCourses()
    }


    fun loadCourses() {

        var map = HashMap<String, Any>()

        val filter = mApp.getSpString(StringRes.all_courses_title_any_feed, "all_courses_title_any_feed")
        val categoryFilter = CategoryRepository.createStoreHomeEntity(filter)

        // With pageSize 5 and offset 10, this requests the third page.
        val pagedFilter = CategoryRepository.withPaging(categoryFilter, pageSize, offset)


        CategoryRepository.fetchSubFilter(pagedFilter, object : CategoryRepository.SubFilterListener {
            override fun onSuccess(subFilterResponse: SubFilterResponse) {
                // Only the scroll listener adds the footer, and it fires only after a first
                // successful page, so offset > 0 marks a later page whose footer must be removed.
                if (offset > 0) {
                    feedAdapter?.removeLoadingFooter()
                }
                binding.titleLayout.root.visibility = View.VISIBLE
                binding.loadingLayout.root.visibility = View.GONE
                loading = false
                // Offset advances by pageSize even if fewer items came back. With total 12 and
                // pageSize 5, paging stops once the adapter holds 12 items, with offset at 15.
                offset += pageSize
                // A missing subHome sets total to 0, which stops further paging, and returns
                // before any items are added.
                total = subFilterResponse.subHome?.total ?: 0
                val subHome = subFilterResponse.subHome ?: return
                val itms = AppUtils.parseCourseItems(
                    SessionUtility.getInstance(this@AllCategoryViewAllActivity),
                    subHome.data
                )
                feedAdapter?.addItems(itms!!)
            }

            override fun onError(error: ErrorDetails?) {
                if (offset > 0) {
                    feedAdapter?.removeLoadingFooter()
                }
                // Offset and total stay unchanged, so the next qualifying scroll requests the same
                // page again.
                binding.loadingLayout.root.visibility = View.GONE
                loading = false
            }
        })
    }

    override fun onBackPressed() {
        // The exit is tracked before the default back handling runs.
        AnalyticsTracker.trackPageExit("all_category_page")
        super.onBackPressed()
    }

}
