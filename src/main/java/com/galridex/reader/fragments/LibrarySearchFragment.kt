/*
 * Hosts a Compose screen that lists catalog search results grouped into content items and turns
 * taps into navigation. onCreate gets the CatalogViewModel from the activity's ViewModelProvider,
 * so the model is shared with the host activity. onCreateView returns a ComposeView that collects
 * the model's searchResults state flow and redraws ShowCategories on each new list. ShowCategories
 * passes three handlers to showCategories. "View all" changes the selected tab in the model. A
 * package item opens either the package's course list or a course's table of contents. A chapter
 * item opens its course's table of contents at that chapter.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import unnamed.ChapterData
import unnamed.ContentItem
import unnamed.PackageData
import unnamed.showCategories
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.MyPackageCoursesActivity
import app.catalog.CatalogViewModel

class LibrarySearchFragment : Fragment() {
    /**
     * Set in onCreate, which runs before onCreateView builds the composition that reads it.
     */
    private lateinit var librarySearchViewModel: CatalogViewModel

    private fun handleViewAllClick(category: ContentItem) {
        // Maps each content kind to its title; any other subtype gives an empty string, and that
        // empty name is still passed to setSelectedTab.
        var categoryName = when (category) {
            is ContentItem.Chapter -> category.title
            is ContentItem.Package -> category.title
            is ContentItem.Course -> category.title
            else -> ""
        }
        println("View All clicked for $categoryName")
        librarySearchViewModel.setSelectedTab(categoryName)

    }

    private fun handleCourseClick(course: PackageData) {
        openCourse(course)
    }

    private fun handleChapterClick(course: ChapterData) {
        openCourseToc(course)
    }

    /**
     * Opens the table of contents of the chapter's course using only the first entry of
     * courseDetails. It passes the chapter id as OPEN_ITEM so the target screen can jump to that
     * item.
     */
    private fun openCourseToc(course: ChapterData) {

        val courseDetails = course.courseDetails

        // A null or empty courseDetails list shows a toast instead of navigating.
        if (courseDetails != null && courseDetails.isNotEmpty()) {

            val tocIntent = Intent(requireContext(), CourseTocActivity2::class.java)
            tocIntent.putExtra("IS_DOWNLOADED", false)
            tocIntent.putExtra("IS_ITEM_DOWNLOADABLE", false)
            tocIntent.putExtra("TITLE", courseDetails[0].courseName)
            tocIntent.putExtra("COURSE_ID", courseDetails[0].courseId)
            tocIntent.putExtra("IS_SAMPLE", false)
            tocIntent.putExtra("OPEN_ITEM", course.id)
            tocIntent.putExtra("COURSE_TYPE", "normal")
            startActivity(tocIntent)

        } else {
            Toast.makeText(requireContext(), "No item found", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Package items go to the package's course list and return early; any other item goes straight
     * to the table of contents. It uses the same extras as openCourseToc but without OPEN_ITEM.
     */
    private fun openCourse(course: PackageData) {

        if (course.isPackage) {
            openPackageCourses(course)
            return
        }

        val tocIntent = Intent(requireContext(), CourseTocActivity2::class.java)
        tocIntent.putExtra("IS_DOWNLOADED", false)
        tocIntent.putExtra("IS_ITEM_DOWNLOADABLE", false)
        tocIntent.putExtra("TITLE", course.title)
        tocIntent.putExtra("COURSE_ID", course.id)
        tocIntent.putExtra("IS_SAMPLE", false)
        tocIntent.putExtra("COURSE_TYPE", "normal")
        startActivity(tocIntent)
    }

    private fun openPackageCourses(course: PackageData) {
        val pckIntent = Intent(requireContext(), MyPackageCoursesActivity::class.java)
        pckIntent.putExtra("PACKAGE_ID", course.id)
        pckIntent.putExtra("PACKAGE_TITLE", course.title)
        startActivity(pckIntent)
    }

    /**
     * Binds this fragment's navigation handlers into the shared showCategories composable; the
     * lambdas capture the fragment, so navigation uses its context.
     */
    @Composable
    fun ShowCategories(categories: List<ContentItem>) {
        showCategories(
            categories = categories,
            onViewAllClick = { category -> handleViewAllClick(category) },
            onItemClick = { course -> handleCourseClick(course) },
            onChapterItemClick = { course -> handleChapterClick(course) }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Scoping the model to the activity lets it outlive this fragment's view and share search
        // state with other users of the same activity.
        librarySearchViewModel = ViewModelProvider(activity).get(CatalogViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            // The by delegate reads the current list, and each new emission from searchResults
            // recomposes this block with the new categories.
            val categories by librarySearchViewModel.searchResults.collectAsState()
            ShowCategories(categories)
        }
        return composeView
    }
}
