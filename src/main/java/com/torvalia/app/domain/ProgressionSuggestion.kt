/*
 * Pairs a progression action with display title and detail text and an optional numeric target.
 */
package com.torvalia.app.domain

data class ProgressionSuggestion(
    val action: ProgressionAction,
    val title: String,
    val detail: String,
    val target: ProgressionTarget? = null,
)
