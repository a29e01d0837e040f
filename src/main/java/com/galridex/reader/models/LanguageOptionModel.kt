package com.galridex.reader.models

/** One language in the quiz's language picker; isSelected marks the one in use. */
data class LanguageOptionModel(val name: String, var isSelected: Boolean = false)
