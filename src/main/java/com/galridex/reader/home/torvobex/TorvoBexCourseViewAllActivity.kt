/*
 * Shows a paged vertical course list for a home section or a category, with optional horizontal
 * category and subcategory chip rows that change its filter. onCreate reads the intent extras,
 * builds the adapter, requests the first page and loads the category row. loadItems sends offset
 * and pageSize with the current filter, and FeedLoadCallback writes offset, totalCount and
 * isLoadingMore back when the reply comes. Scrolling near the bottom requests the next page while
 * fewer items are shown than totalCount. The public select and reset methods set offset to 0 and
 * reload with reset, which also bumps filterChanges so late replies for the old filter are
 * dropped.
 */
package com.galridex.reader.home.torvobex

import AppResources.ColorRes
import AppResources.DrawableRes
import AppResources.StringRes
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.torvobex.adapters.TorvoBexSubCategoryAdapter
import app.torvobex.adapters.CategoryListingAdapter
import app.torvobex.adapters.CourseFeedAdapter
import app.databinding.TorvoBexCourseViewAllBinding
import app.databinding.TorvoBexSubCategoryItemBinding
import app.databinding.CategoryChipBinding
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.enableEdgeToEdge
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class TorvoBexCourseViewAllActivity : BaseActivity() {

    /**
     * Assigned first in onCreate; FeedLoadCallback also reads it to hide the skeleton.
     */
    lateinit var binding: TorvoBexCourseViewAllBinding
    private var homeEntity: StoreHomeEntity? = null
    private var categoryEntity: StoreCategoryEntity? = null
    /**
     * When set, it takes precedence over both homeEntity and categoryEntity in loadItems.
     */
    private var selectedCategory: StoreCategoryEntity? = null
    var courseAdapter: CourseFeedAdapter? = null
    /**
     * Hold the currently highlighted chips so the reset methods can restyle them; when null, the
     * reset methods do nothing.
     */
    var categoryChipBinding: CategoryChipBinding? = null
    var subCategoryItemBinding: TorvoBexSubCategoryItemBinding? = null
    var isLoadingMore = false
    private var isPackage = false

    var selectedCategoryPosition = 0
    var selectedSubCategoryPosition = 0

    /**
     * Start index of the next page. It is set to 0 on a filter change and advanced by pageSize in
     * FeedLoadCallback.
     */
    var offset = 0
    /**
     * Stays 0 until the first page answers, so no scroll-triggered page is requested before then.
     */
    var totalCount = 0
    val pageSize = 12
    // Counts the filter changes; FeedLoadCallback drops a page asked for before the last one.
    var filterChanges = 0

    private val tag = "TorvoBexCourseViewAllActivity"

    /**
     * The binding must be inflated before the skeleton heights are set. setupContent must also run
     * before setupListeners and loadCategories, because it reads the extras they depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TorvoBexCourseViewAllBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge(binding.rootLayout, false)

        adjustSkeletonHeights()
        setupContent()
        setupListeners()
        loadCategories()
    }

    private fun setupContent() {
        // A missing extra gives null, so the title falls back from the home entity to the category
        // entity.
        homeEntity = intent.getSerializableExtra(BundleKeys.homeEntityKey()) as StoreHomeEntity?
        categoryEntity = intent.getSerializableExtra(BundleKeys.categoryEntityKey()) as StoreCategoryEntity?
        isPackage = intent.getBooleanExtra(BundleKeys.isPackageKey(), false)

        val title = homeEntity?.title ?: categoryEntity?.title
        // In package mode a localized fixed title replaces the entity title.
        val displayTitle = if (isPackage) mApp.getLocalizedString(StringRes.all_package_title_torvobex, "all_package_title_torvobex") else title
        binding.titleTextView.text = displayTitle

        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The displayed title is sent as the page label in the adapter's analytics event.
        val feedSource = AnalyticsTracker.buildPageEvent("category_page", displayTitle, false, null, "vertical")
        courseAdapter = CourseFeedAdapter(this, ArrayList(), true, true, feedSource)

        binding.coursesRecyclerView.apply {
            this.layoutManager = layoutManager
            adapter = this@TorvoBexCourseViewAllActivity.courseAdapter
            // The outer scroll view does the scrolling, which is why the paging check listens on
            // it and not on the RecyclerView.
            isNestedScrollingEnabled = false
        }

        // This runs on every scroll change; the checks inside keep it from sending repeated
        // requests.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            checkScrollEnd(this)
        }

        loadItems()
    }

    private fun setupListeners() {
        binding.backButton.setOnClickListener { onBackClicked(this, it) }
    }

    companion object {
        // Loads the next page once the scroll view is within 100px of its bottom
        private fun checkScrollEnd(activity: TorvoBexCourseViewAllActivity) {
            // diff is the distance between the bottom of the last child and the bottom of the
            // visible area. For example, with a bottom at 2000, a height of 1500 and scrollY at
            // 450, diff is 50, so the next page is requested.
            val view = activity.binding.scrollView.getChildAt(activity.binding.scrollView.childCount - 1)
            val diff = (view.bottom - (activity.binding.scrollView.height + activity.binding.scrollView.scrollY))
            // isLoadingMore stops repeated scroll events from firing overlapping page requests. It
            // is cleared in FeedLoadCallback when the page answers or fails.
            if (diff < 100 && !activity.isLoadingMore) {
                val currentSize = activity.courseAdapter?.getItems()?.size ?: 0
                // Once every item is shown, no more requests are sent.
                if (currentSize < activity.totalCount) {
                    activity.isLoadingMore = true
                    activity.courseAdapter?.showLoader()
                    activity.loadItems()
                }
            }
        }

        /**
         * Routes through onBackPressed so the back event is tracked.
         */
        private fun onBackClicked(activity: TorvoBexCourseViewAllActivity, view: View) {
            activity.onBackPressed()
        }
    }

    fun loadCategories() {
        // Without a category entity there is no category row and no request for one.
        if (categoryEntity == null) {
            binding.categoriesRecyclerView.visibility = View.GONE
            return
        }

        CategoryRepository.loadCategories(
            object : CategoryRepository.CategoryDataListener {
                override fun onError(error: ErrorDetails?) {}

                override fun onSuccess(categoryDataResponse: MutableList<StoreCategoryEntity>) {
                    val layoutManager = LinearLayoutManager(this@TorvoBexCourseViewAllActivity, LinearLayoutManager.HORIZONTAL, false)
                    // An empty response leaves the row as it was.
                    if (categoryDataResponse.isEmpty()) return

                    val data = ArrayList<StoreCategoryEntity>()
                    // A blank entity titled "All" is placed at position 0, ahead of the returned
                    // categories.
                    val allEntity = StoreCategoryEntity()
                    allEntity.title = mApp.getLocalizedString(StringRes.all, "all")
                    data.add(allEntity)
                    data.addAll(categoryDataResponse)

                    binding.categoriesRecyclerView.visibility = View.VISIBLE
                    val categoryAdapter = CategoryListingAdapter(this@TorvoBexCourseViewAllActivity, data)
                    binding.categoriesRecyclerView.apply {
                        this.layoutManager = layoutManager
                        adapter = categoryAdapter
                    }
                }
            },
            categoryEntity
        )
    }

    /**
     * Offset is set to 0 before loadItems because loadItems builds its filter map from the current
     * offset.
     */
    fun selectCategoryWithList(
        category: StoreCategoryEntity?,
        position: Int,
        subCategories: MutableList<StoreCategoryEntity>?
    ) {
        offset = 0
        selectedCategory = category
        selectedCategoryPosition = position
        loadItems(true)
        showSubCategories(subCategories)
    }

    /**
     * This records the subcategory position and leaves the category position and the subcategory
     * row unchanged.
     */
    fun selectCategory(category: StoreCategoryEntity?, position: Int) {
        offset = 0
        selectedCategory = category
        selectedSubCategoryPosition = position
        loadItems(true)
    }

    fun showSubCategories(subCategories: MutableList<StoreCategoryEntity>?) {
        if (subCategories.isNullOrEmpty()) {
            binding.subCategoriesSection.visibility = View.GONE
            binding.subCategoriesRecyclerView.visibility = View.GONE
            return
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val data = ArrayList<StoreCategoryEntity>()
        // The copy gets the "All" title, so selectedCategory keeps its own title. If no category
        // is selected, the method returns and leaves the row as it was.
        val allEntity = selectedCategory?.let { copyCategory(it) }
        allEntity?.title = mApp.getLocalizedString(StringRes.all, "all")
        if (allEntity == null) return
        data.add(allEntity)
        data.addAll(subCategories)

        binding.subCategoriesSection.visibility = View.VISIBLE
        binding.subCategoriesRecyclerView.visibility = View.VISIBLE
        val subCategoryAdapter = TorvoBexSubCategoryAdapter(this, data)
        binding.subCategoriesRecyclerView.apply {
            this.layoutManager = layoutManager
            adapter = subCategoryAdapter
        }
    }

    /**
     * Makes a deep copy through a Java serialization round trip. writeObject throws if the entity
     * or any field it holds cannot be serialized.
     */
    private fun copyCategory(category: StoreCategoryEntity): StoreCategoryEntity {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(category) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as StoreCategoryEntity }
    }

    fun hideSubCategories() {
        binding.subCategoriesSection.visibility = View.GONE
        binding.subCategoriesRecyclerView.visibility = View.GONE
    }

    /**
     * Besides reloading, this clears the subcategory chip and its position, so the next
     * subcategory row starts with nothing selected.
     */
    fun resetSelection(category: StoreCategoryEntity?, position: Int) {
        offset = 0
        selectedCategory = category
        selectedCategoryPosition = position
        loadItems(true)
        hideSubCategories()
        subCategoryItemBinding = null
        selectedSubCategoryPosition = 0
    }

    /**
     * Filter precedence: the selected category first, then the intent category when there is no
     * home entity, and the home entity last. Every branch uses the current pageSize and offset.
     */
    fun loadItems(reset: Boolean = false) {
        val queryMap = HashMap<String, String>()
        val subCat = selectedCategory
        val home = homeEntity
        val filterMap = if (subCat != null) {
            CategoryRepository.getCategoryFilterMap(subCat, pageSize, offset)
        } else if (home == null) {
            CategoryRepository.getCategoryFilterMap(categoryEntity, pageSize, offset)
        } else {
            CategoryRepository.getHomeFilterMap(home, pageSize, offset, isPackage)
        }
        // The counter is raised before the callback is built, so this new callback captures the
        // new value and older ones no longer match.
        if (reset) {
            // A page still loading for the old filter is dropped, and so is its loader.
            filterChanges++
            courseAdapter?.removeLoader()
        }
        // Each request gets its own callback, which holds this call's reset flag.
        CategoryRepository.loadSubFilters(filterMap, FeedLoadCallback(reset, this))
    }

    /**
     * Restores the unselected text color and background on the highlighted chip.
     */
    fun resetCategoryChip() {
        categoryChipBinding?.chipText?.setTextColor(
            ContextCompat.getColor(this, ColorRes.colorNeutral30)
        )
        categoryChipBinding?.chipLayout?.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
    }

    fun resetSubCategoryChip() {
        subCategoryItemBinding?.chipText?.setTextColor(
            ContextCompat.getColor(this, ColorRes.colorNeutral30)
        )
        subCategoryItemBinding?.chipLayout?.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
    }

    /**
     * Skeleton thumbnails are square: screen width minus 40dp. For example, 1080px minus 120px at
     * a density of 3 gives 960px tall.
     */
    private fun adjustSkeletonHeights() {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val itemWidth = screenWidth - ScreenUtils.dpToPx(40f)
        val itemHeight = itemWidth.toInt()
        binding.skeletonLayout.firstItem.thumbnail.layoutParams.height = itemHeight
        binding.skeletonLayout.secondItem.thumbnail.layoutParams.height = itemHeight
        binding.skeletonLayout.thirdItem.thumbnail.layoutParams.height = itemHeight
        binding.skeletonLayout.fourthItem.thumbnail.layoutParams.height = itemHeight
    }

    /**
     * The tracked label depends on package mode, matching the page label chosen in setupContent.
     */
    override fun onBackPressed() {
        if (isPackage) {
            AnalyticsTracker.trackBack("package_page")
        } else {
            AnalyticsTracker.trackBack("category_page")
        }
        super.onBackPressed()
    }
}
