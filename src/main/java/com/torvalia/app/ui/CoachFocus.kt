package com.torvalia.app.ui

/**
 * Private to this file, so only code here can build or read it.
 */
private data class CoachFocus(
    val joints: List<Int>,
    val arrowAnchor: Int,
    val direction: CoachArrowDirection,
)
