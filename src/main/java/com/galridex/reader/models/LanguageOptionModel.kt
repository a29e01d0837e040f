package com.galridex.reader.models

/** One language in the quiz's language picker (key: the questions' text key, "def" for the default); isSelected marks the one in use. */
data class LanguageOptionModel(val name: String, var isSelected: Boolean = false, val key: String = "def")
