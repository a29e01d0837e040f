/*
 * Lists modules in one of two modes, chosen by IS_PACKAGE_COURSE: a package's courses in a
 * CourseFeedAdapter, or a course's sections in a CourseTocAdapter, limited to sample sections when
 * IS_SAMPLE is set. readIntentExtras both reads the extras and builds the list, and only then
 * wires the back and share buttons. openTocItem opens the course contents at an item, passing
 * along this screen's title and the download and validity extras.
 */
package com.galridex.reader.activity

import app.adapters.CourseTocAdapter
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.CourseTocParent
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ShareHelper
import com.galridex.reader.utility.enableEdgeToEdge
import databinding.CourseModulesDetailBinding
import app.torvobex.adapters.CourseFeedAdapter
import res.ColorRes

@Suppress("DEPRECATION")
class CourseModulesDetailActivity : BaseActivity() {

    lateinit var binding: CourseModulesDetailBinding

    /**
     * Null in package mode. In course mode setupTocList forces it non-null, so the extra is
     * required there.
     */
    private var tocItems: ArrayList<CourseTocParent>? = null
    private var courseId: String? = null
    private var isSample = false
    /**
     * Read only for sample courses; otherwise it stays empty and is passed as it is.
     */
    private var sampleSections: String? = ""
    private var openCourseItem = false
    private var deepLink: String = ""
    private var courseWebUrl: String = ""
    private var isPackageCourse = false
    private var packageItems: ArrayList<BookEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addScreenshotSecurity()

        window.statusBarColor = ContextCompat.getColor(this, ColorRes.black)
        binding = CourseModulesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge(binding.llMain, false)
        readIntentExtras()
    }

    private fun readIntentExtras() {
        // Both extras are forced non-null, so starting this screen without DEEP_LINK or
        // COURSE_WEB_URL throws.
        deepLink = intent.getStringExtra("DEEP_LINK")!!
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")!!
        isPackageCourse = intent.getBooleanExtra("IS_PACKAGE_COURSE", false)

        if (isPackageCourse) {
            openCourseItem = intent.getBooleanExtra("OPEN_COURSE_ITEM", false)
            // The extra must be an ArrayList of BookEntity; any other type throws
            // ClassCastException here.
            packageItems = intent.getSerializableExtra("PACKAGE_ITEMS") as ArrayList<BookEntity>

            setupPackageList()
        } else {
            tocItems = intent.getSerializableExtra("COURSE_TOC_ITEMS") as ArrayList<CourseTocParent>?
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            if (isSample)
                sampleSections = intent.getStringExtra("SAMPLE_SECTIONS")
            // The course id is required in course mode and is forced non-null.
            courseId = intent.getStringExtra("COURSE_ID")!!

            setupTocList()
        }

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.shareButton.setOnClickListener {
            // A deep link takes precedence. Otherwise a store URL on the org domain is built from
            // courseWebUrl, ending in /s/store/courses/description/ plus the slug. With both
            // empty, nothing is shared.
            if (deepLink.isNotEmpty())
                ShareHelper().share(this@CourseModulesDetailActivity, deepLink)
            else if (courseWebUrl.isNotEmpty()) {
                val url = "https://" + mSessionUtility.getOrgDomainName() + "/s/store/courses/description/" + courseWebUrl
                ShareHelper().share(this@CourseModulesDetailActivity, url)
            }
        }
    }

    private fun setupTocList() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.isNestedScrollingEnabled = false
        // The purchase state comes straight from the intent and defaults to false.
        val isPurchased = intent.getBooleanExtra("IS_PURCHASED", false)
        val courseTocAdapter = CourseTocAdapter(this, courseId!!, tocItems!!, false, isSample, sampleSections, isPurchased)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = courseTocAdapter
    }

    private fun setupPackageList() {
        val layoutManager = WrapContentLinearLayoutManager(this)
        val source = AnalyticsTracker.buildSourceJson("course_landing_page", "", false, viewType = "vertical")

        val adapter = CourseFeedAdapter(
            this, packageItems, true, true, source
        )

        // Passes OPEN_COURSE_ITEM on to the adapter, defaulting to false.
        adapter.setOpenCourseItem(openCourseItem)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * courseId stays null in package mode, so the COURSE_ID extra is null in that case.
     */
    fun openTocItem(openItem: String?) {
        val intent = Intent(this, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", false)
        intent.putExtra("TITLE", this.intent.getStringExtra("TITLE"))
        intent.putExtra("COURSE_ID", courseId)
        intent.putExtra("COURSE_TYPE", "normal")
        intent.putExtra("IS_SAMPLE", false)
        if (!openItem.isNullOrEmpty()) {
            intent.putExtra("OPEN_ITEM", openItem)
        }
        // Both values are forwarded as strings, and are null when absent from this screen's
        // intent.
        intent.putExtra("IS_ITEM_DOWNLOADABLE", this.intent.getStringExtra("IS_ITEM_DOWNLOADABLE"))
        intent.putExtra("VALIDITY_TYPE", this.intent.getStringExtra("VALIDITY_TYPE"))
        startActivity(intent)
    }
}
