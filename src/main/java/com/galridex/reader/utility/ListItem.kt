package com.galridex.reader.utility

/** One quiz section tab in the quiz's section list; isSelected marks the open section. */
data class ListItem(val title: String, var isSelected: Boolean = false)
