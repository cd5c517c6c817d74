package com.torvalia.app.ui

/**
 * iconRes may be null, so users must handle an item without an icon resource.
 */
private data class PrimaryNavigationItem(
    val screen: AppScreen,
    val iconRes: Int?,
    val label: String
)
