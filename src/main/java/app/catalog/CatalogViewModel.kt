/*
 * Runs catalog searches against the API and turns each response into three UI sections: chapters,
 * courses and packages. search launches a coroutine in viewModelScope, sends the query and, on
 * success, passes each list through the matching extension mapper. The combined section list goes
 * to searchResults, and each section's items also go to their own StateFlow. noResults flags
 * responses whose three lists are all empty, while selectedTabLiveData holds the tab the UI picks,
 * separately from searching.
 */
package app.catalog

import network.RetrofitClient
import livedata.BooleanLiveData
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galridex.reader.models.ChapterModel
import com.galridex.reader.models.CourseModel
import com.galridex.reader.models.PackageDetail
import com.galridex.reader.models.PackageModel
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.ChapterData
import unnamed.ContentItem
import unnamed.PackageData

class CatalogViewModel(application: Application) : AndroidViewModel(application) {

    private val _noResults = MutableLiveData<Boolean>(false)
    val noResults: LiveData<Boolean> get() = _noResults

    private val _error = BooleanLiveData()

    private val _message = MutableLiveData<String>()

    private val _searchResults = MutableStateFlow<List<ContentItem>>(emptyList())
    val searchResults: StateFlow<List<ContentItem>> get() = _searchResults

    private val _courses = MutableStateFlow<List<PackageData>>(emptyList())

    private val _packages = MutableStateFlow<List<PackageData>>(emptyList())

    private val _chapters = MutableStateFlow<List<ChapterData>>(emptyList())

    val chapters: StateFlow<List<ChapterData>> get() = _chapters

    val courses: StateFlow<List<PackageData>> get() = _courses

    val packages: StateFlow<List<PackageData>> get() = _packages

    private val _selectedTabLiveData = MutableLiveData<String>()
    val selectedTabLiveData: LiveData<String> get() = _selectedTabLiveData

    private var searchJob: Job? = null


    /**
     * Appends a comma after every name, so names "A" and "B" give "A,B," with a trailing comma; a
     * null or empty list gives "".
     */
    private fun List<PackageDetail>?.toPackageNames(): String {
        if (this.isNullOrEmpty()) return ""
        return this.fold("") { acc, packageDetail ->
            acc + packageDetail.packageName + ","
        }
    }

    /**
     * A null publisher gives an empty string rather than a "by" line.
     */
    private fun PackageModel.toPublisher(): String {
        return if (publisher != null) {
            "by $publisher"
        } else ""
    }

    /**
     * Null and empty input both give a "Chapters" section with no items, so the search result
     * always has a chapter entry.
     */
    fun List<ChapterModel>?.toChapterSection(): ContentItem.Chapter {
        return if (this == null || this.isEmpty()) {
            ContentItem.Chapter("Chapters", emptyList())
        } else {
            val chapters = this.map {
                // Only the first course detail supplies the displayed course name; the full
                // coursesDetails list is still passed to ChapterData below.
                val courseName = if (it.coursesDetails.isEmpty()) {
                    ""
                } else {
                    it.coursesDetails[0].courseName
                }
                ChapterData(it.id, it.type, it.title, courseName, "", it.coursesDetails)
            }
            ContentItem.Chapter("Chapters", chapters)
        }
    }

    fun List<CourseModel>?.toCourseSection(): ContentItem.Course {
        return if (this == null || isEmpty()) {
            ContentItem.Course("Courses", emptyList())
        } else {
            // Courses pass false and their joined package names, where packages pass true and the
            // fixed text "Package"; the publisher is put in the "by" string directly, without the
            // null check toPublisher applies.
            val courseData = this.fold(arrayListOf<PackageData>()) { acc, courseModel ->
                val newPackageData = PackageData(
                    courseModel.id,
                    "a",
                    courseModel.title,
                    "by ${courseModel.publisher}",
                    courseModel.packageDetails.toPackageNames(),
                    false,
                    courseModel.coverVersion
                )
                acc.add(newPackageData)
                acc
            }
            ContentItem.Course("Courses", courseData)
        }
    }

    fun List<PackageModel>?.toPackageSection(): ContentItem.Package {
        return if (this == null || isEmpty()) {
            ContentItem.Package("Packages", emptyList())
        } else {
            // Same shape as the course mapping, but the byline comes from toPublisher and the flag
            // is true.
            val packageData = this.fold(arrayListOf<PackageData>()) { acc, packageModel ->
                val newPackageData = PackageData(
                    packageModel.id,
                    "a",
                    packageModel.title,
                    packageModel.toPublisher(),
                    "Package",
                    true,
                    packageModel.coverVersion
                )
                acc.add(newPackageData)
                acc
            }
            ContentItem.Package("Packages", packageData)
        }
    }

    fun setSelectedTab(selectedTab: String) {
        _selectedTabLiveData.value = selectedTab
    }

    /**
     * Each call replaces the running search, so results written to the flows come from the query
     * this coroutine was launched with.
     */
    fun search(searchQuery: String) {
        // Cancels the previous search coroutine so an older query is not left running alongside
        // this one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)
            val request = HashMap<String, String>()
            request["searchQuery"] = searchQuery
            when (val response = apiInterface.fetchCourseSearch(request)) {
                is NetworkResponse.ApiErrorResponse -> {
                    // An API error is only logged; noResults, searchResults and the three section
                    // flows keep their previous values.
                    Log.e("course-search-response", "error")
                }
                is NetworkResponse.SuccessResponse -> {
                    // The response counts as empty only when all three lists are null or empty;
                    // one non-empty list is enough to go on to mapping.
                    if (response.body?.courses.isNullOrEmpty() && response.body?.packages.isNullOrEmpty() && response.body?.chapters.isNullOrEmpty()) {
                        _noResults.value = true
                        // Returning here leaves searchResults and the section flows holding the
                        // previous search's data.
                        return@launch
                    }
                    _noResults.value = false
                    Log.e("course-search-response", response.body?.courses?.size.toString())
                    val chapters = response.body?.chapters.toChapterSection()
                    val courses = response.body?.courses.toCourseSection()
                    val packages = response.body?.packages.toPackageSection()
                    // Sections are always ordered chapters, courses, packages, and each is present
                    // even when empty, since every mapper returns an empty section for null or
                    // empty input.
                    val data = listOf(chapters, courses, packages)
                    _searchResults.value = data
                    _chapters.value = chapters.items
                    _courses.value = courses.items
                    _packages.value = packages.items
                }
            }
        }
    }
}
