/*
 * Holds the public profile screen's fixed pieces of UI as composable lambdas in an object, so each
 * is built once and handed out by reference. The receiver type says where each one fits: RowScope
 * lambdas fill row slots such as button content, and LazyItemScope lambdas are lazy list items.
 * The empty-state card passes the message lambda to its Surface as content.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPublicProfileScreenKt {
    /**
     * Its RowScope receiver lets it be passed straight to a Row-based slot, such as a button's
     * content.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("Back")
    }

    /**
     * This is a LazyItemScope lambda, so it can only be used as an item inside a lazy list.
     */
    internal val progressPhotosHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Progress photos",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Message shown inside the empty-state card
    internal val emptyPublicPageMessage: @Composable () -> Unit = {
        Text(
            "Your public page is empty. Mark an item Public page in Privacy & sharing.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // Empty-state card for a public page with no shared items
    internal val emptyPublicPageCard: @Composable LazyItemScope.() -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            content = emptyPublicPageMessage
        )
    }
}
