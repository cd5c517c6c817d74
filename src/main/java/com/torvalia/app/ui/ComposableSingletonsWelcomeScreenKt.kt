/*
 * Holds one composable lambda, stored once in an object, that renders a bold English label inside
 * a row.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$WelcomeScreenKt` {
    internal val englishLabel: @Composable RowScope.() -> Unit = {
        Text(text = "English", fontWeight = FontWeight.Bold)
    }
}
