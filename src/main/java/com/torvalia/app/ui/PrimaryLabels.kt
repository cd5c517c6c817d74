package com.torvalia.app.ui

/**
 * Holds the five primary destination labels as one value, compared by content.
 */
private data class PrimaryLabels(
    val today: String,
    val plan: String,
    val food: String,
    val health: String,
    val agent: String
)
