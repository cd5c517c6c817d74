/*
 * Holds one tutorial chapter's text and steps; actionLabel and action default to null.
 */
package com.torvalia.app.ui

internal data class TutorialChapter(
    val id: String,
    val number: String,
    val title: String,
    val subtitle: String,
    val explanation: String,
    val steps: List<String>,
    val actionLabel: String? = null,
    val action: (() -> Unit)? = null
)
