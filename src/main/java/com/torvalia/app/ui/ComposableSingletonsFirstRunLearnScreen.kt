/*
 * Supplies an English Back label as a RowScope composable lambda for button content.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val firstRunBackButtonText: @Composable RowScope.() -> Unit = {
    Text("Back")
}
