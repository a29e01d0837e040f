package app.torvobex.adapters

/** Which store home section a row is (StoreFragment builds them; TorvoBexAdapter2 reads it for the chevron and the all-courses rows). */
enum class HomeSectionType {
    LIVE_SESSIONS, AVAILABLE_FREE, POPULAR, NEWLY_ADDED, TOP_RATED, PACKAGE, ALL_COURSES, ALL_COURSES_LESS_COURSE, CUSTOM_CURATED
}
