/*
 * Holds one cached composable lambda that draws a bold 12sp white hint, padded 14dp sideways and
 * 8dp vertically. The color is fixed rather than taken from the theme, so its contrast depends on
 * whatever is drawn behind it.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCameraPosePreview {
    internal val moveBackHint: @Composable () -> Unit = {
        Text(
            text = "Move back and show your feet",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
