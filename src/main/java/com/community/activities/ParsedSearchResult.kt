/*
 * Outcome of parseSearchQuery: whether the query is a bare from:@ username, and the captured name.
 */
package com.community.activities

data class ParsedSearchResult(
    val isOnlyUser: Boolean = false,
    val username: String? = null
)
