/*
 * Draws the launcher icon at a caller-chosen square size and, when asked, a wordmark beside it in
 * two adjoining heavy title-style pieces, the first in the theme's primary color and the second in
 * a fixed color. The outer Row keeps the icon and wordmark 10dp apart and centered vertically on
 * one line.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.R

@Composable
fun WellOLogo(
    modifier: Modifier = Modifier,
    size: Dp = 54.dp,
    showWordmark: Boolean = true
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_launcher),
            contentDescription = "WellO movement logo",
            modifier = Modifier.size(size)
        )
        if (showWordmark) {
            // Text here is the app's own composable from FarsiText.kt
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Well",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    "O",
                    color = Color(0xFF16BFA3),
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    }
}
