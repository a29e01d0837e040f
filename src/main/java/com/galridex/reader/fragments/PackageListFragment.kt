/*
 * Shows the course list of an activity-scoped CatalogViewModel as a Compose list and opens
 * CourseTocActivity2 for the entry the user taps. onCreate must obtain the view model before
 * onCreateView builds the composition, which collects the courses flow and redraws the list on
 * each new value. A tap hands its PackageData to openCourseToc.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.CatalogViewModel
import com.galridex.reader.activity.CourseTocActivity2
import app.course.ui.CourseList
import unnamed.PackageData

class PackageListFragment : Fragment() {

    private lateinit var librarySearchViewModel: CatalogViewModel

    /**
     * Opens the table of contents for a course that is not downloaded, not downloadable and not a
     * sample, with type "normal", identified by the package id and titled with the package title.
     */
    private fun openCourseToc(packages: PackageData) {
        val intent = Intent(requireContext(), CourseTocActivity2::class.java).apply {
            putExtra("IS_DOWNLOADED", false)
            putExtra("IS_ITEM_DOWNLOADABLE", false)
            putExtra("TITLE", packages.title)
            putExtra("COURSE_ID", packages.id)
            putExtra("IS_SAMPLE", false)
            putExtra("COURSE_TYPE", "normal")
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares the instance that other parts of that
        // activity use.
        librarySearchViewModel = ViewModelProvider(requireActivity())[CatalogViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).also {
        it.setContent {
            // collectAsState turns each emission into a state change, which recomposes CourseList
            // with the new value.
            val packagesListState = librarySearchViewModel.courses.collectAsState()
            CourseList(packagesListState.value) { packageData ->
                openCourseToc(packageData)
            }
        }
    }
}
