/*
 * Holds four text fields and throws IllegalArgumentException on construction if any is empty or
 * whitespace.
 */
package com.torvalia.app.model

data class MuscleSourceReference(
    val title: String,
    val edition: String,
    val use: String,
    val locator: String,
) {
    init {
        require(title.isNotBlank())
        require(edition.isNotBlank())
        require(use.isNotBlank())
        require(locator.isNotBlank())
    }
}
