/*
 * Shows the activity's package list with Compose and opens a course screen for the tapped package.
 * The CatalogViewModel is shared with the activity. Its packages flow is collected as Compose
 * state, so the list redraws whenever the flow emits. A tap passes the package's id and title as
 * intent extras to MyPackageCoursesActivity.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.CatalogViewModel
import app.course.ui.packageList
import com.galridex.reader.activity.MyPackageCoursesActivity
import unnamed.PackageData

class PackageListFragment2 : Fragment() {

    private lateinit var librarySearchViewModel: CatalogViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate so it already exists when onCreateView sets the content that reads
        // it.
        librarySearchViewModel = ViewModelProvider(requireActivity())[CatalogViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Content()
            }
        }
    }

    @Composable
    private fun Content() {
        val packages by librarySearchViewModel.packages.collectAsState()

        packageList(packages) { packageData -> onPackageSelected(packageData) }
    }

    private fun onPackageSelected(packageData: PackageData) {
        openPackageCourses(packageData)
    }

    private fun openPackageCourses(packageData: PackageData) {
        val intent = Intent(requireContext(), MyPackageCoursesActivity::class.java)
        // The receiving activity must read these same key strings.
        intent.putExtra("PACKAGE_ID", packageData.id)
        intent.putExtra("PACKAGE_TITLE", packageData.title)
        startActivity(intent)
    }
}
