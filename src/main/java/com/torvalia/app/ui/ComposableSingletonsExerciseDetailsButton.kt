/*
 * Holds one cached composable lambda that draws a question mark at 20sp in the heaviest font
 * weight, in the theme's primary color read at composition time.
 */
package com.torvalia.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsExerciseDetailsButton {
    internal val questionMarkIcon: @Composable () -> Unit = {
        Text(
            text = "?",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black
        )
    }
}
