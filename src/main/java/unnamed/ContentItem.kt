package unnamed

/**
 * One titled section of search results: chapters, courses or packages.
 */
sealed class ContentItem {
    data class Course(val title: String, val items: List<PackageData>) : ContentItem()
    data class Package(val title: String, val items: List<PackageData>) : ContentItem()
    data class Chapter(val title: String, val items: List<ChapterData>) : ContentItem()
}
