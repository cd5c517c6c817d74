/*
 * Immutable value that pairs a list of joint indices with one anchor index and an arrow direction.
 */
package com.torvalia.app.ui

internal data class CoachFocus(
    val joints: List<Int>,
    val arrowAnchor: Int,
    val direction: CoachArrowDirection,
)
