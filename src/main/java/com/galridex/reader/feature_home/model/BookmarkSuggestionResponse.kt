/*
 * Top-level response whose data array holds the bookmark suggestions, each read as a
 * BookmarkSuggestItem.
 */
package com.galridex.reader.feature_home.model

data class BookmarkSuggestionResponse(
    val data: List<BookmarkSuggestItem>
)
