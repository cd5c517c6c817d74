/*
 * Shared dp spacing and touch-target sizes, held as read-only values on a single object.
 */
package com.torvalia.app.ui

import androidx.compose.ui.unit.dp

object TorvaLiaTokens {
    val screenPadding = 20.dp
    val sectionGap = 14.dp
    val cardPadding = 16.dp
    val compactGap = 8.dp
    val touchTarget = 48.dp
    val minimumTouchTarget = 44.dp
}
