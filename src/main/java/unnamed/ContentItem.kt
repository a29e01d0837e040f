package unnamed

/**
 * Recursive content tree in which any node may hold children of any kind.
 */
sealed class ContentItem {
    data class Course(val title: String, val items: List<ContentItem>) : ContentItem()
    data class Package(val title: String, val items: List<ContentItem>) : ContentItem()
    data class Chapter(val title: String, val items: List<ContentItem>) : ContentItem()
}
