/*
 * Shows the chapters held by an activity-scoped CatalogViewModel as a Compose ChapterList. When a
 * chapter is tapped, it opens CourseTocActivity2 on the first course in that chapter's
 * courseDetails. The view model is fetched in onCreate, so it is ready before onCreateView builds
 * the ComposeView whose content reads it.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.CatalogViewModel
import com.galridex.reader.activity.CourseTocActivity2
import unnamed.ChapterData
import app.course.ui.ChapterList

class LibrarySearchFragment2 : Fragment() {

    private lateinit var librarySearchViewModel: CatalogViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment of that activity that asks for
        // CatalogViewModel gets this same instance.
        librarySearchViewModel = ViewModelProvider(requireActivity()).get(CatalogViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        setContent { LibrarySearchContent() }
    }

    @Composable
    private fun LibrarySearchContent() {
        // collectAsState recomposes the list each time chapters changes; no value shows an empty
        // list.
        ChapterList(
            readSearchResults(librarySearchViewModel.chapters.collectAsState()).orEmpty(),
            onChapterItemClick = this::onSearchResult
        )
    }

    /**
     * The value is read here, during composition, so the calling composable re-runs whenever the
     * collected chapters change.
     */
    private fun readSearchResults(state: State<List<ChapterData>?>): List<ChapterData>? {
        return state.value
    }

    private fun onSearchResult(chapterData: ChapterData) {
        openFirstCourse(chapterData)
    }

    /**
     * Only courseDetails[0] is used, so a chapter listed under several courses opens the first
     * one. A null or empty list shows a short toast and starts nothing.
     */
    private fun openFirstCourse(chapterData: ChapterData) {
        val courseDetails = chapterData.courseDetails

        if (courseDetails.isNullOrEmpty())
            Toast.makeText(requireContext(), "No item found", Toast.LENGTH_SHORT).show()
        else {
            // The extras mark the course as not downloaded, not downloadable and not a sample.
            // OPEN_ITEM carries the tapped chapter's id.
            val intent = Intent(requireContext(), CourseTocActivity2::class.java).apply {
                putExtra("IS_DOWNLOADED", false)
                putExtra("IS_ITEM_DOWNLOADABLE", false)
                putExtra("TITLE", courseDetails[0].courseName)
                putExtra("COURSE_ID", courseDetails[0].courseId)
                putExtra("IS_SAMPLE", false)
                putExtra("OPEN_ITEM", chapterData.id)
                putExtra("COURSE_TYPE", "normal")
            }
            startActivity(intent)
        }
    }
}
