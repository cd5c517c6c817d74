/*
 * Marks a half-open range from start up to but not including endExclusive, with its text; an empty
 * range is allowed.
 */
package com.torvalia.app.domain

data class HealthSourceSpan(
    val start: Int,
    val endExclusive: Int,
    val text: String,
) {
    init {
        require(start >= 0)
        require(endExclusive >= start)
    }
}
