package com.galridex.reader.models

/** The library search's answer: matching chapters, courses and packages. */
data class CourseSearchResponse(
    val chapters: List<ChapterModel>? = null,
    val courses: List<CourseModel>? = null,
    val packages: List<PackageModel>? = null
)

/** A chapter that matched, with the courses it is in. */
data class ChapterModel(val id: String, val type: String, val title: String, val coursesDetails: List<ChapterCourse> = emptyList())

data class ChapterCourse(val courseName: String, val courseId: String? = null)

data class CourseModel(
    val id: String,
    val title: String,
    val publisher: String? = null,
    val packageDetails: List<PackageDetail>? = null,
    val coverVersion: Int? = null
)

/** A package a course belongs to. */
data class PackageDetail(val packageName: String)

data class PackageModel(val id: String, val title: String, val publisher: String? = null, val coverVersion: Int? = null)
