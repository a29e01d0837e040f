package com.galridex.reader.models

/** One labelled value of a quiz summary row. */
data class QuizSummaryModelValue(val sectionName: String, val sectionValue: String)

/** One section of the quiz summary screen: its labelled values, its title, and whether it was already submitted. */
data class QuizSummaryModel(
    val listOfSections: List<QuizSummaryModelValue>,
    val title: String,
    val isRTL: Boolean = false,
    val isTooltipVisible: Boolean = false,
    val isAttempted: Boolean = false
)
