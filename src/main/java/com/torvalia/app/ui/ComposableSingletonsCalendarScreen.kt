/*
 * Keeps a set of prebuilt composable lambdas in one object, each drawing one fixed text label, so
 * every caller gets the same instance instead of a fresh lambda. Five take a RowScope receiver and
 * hold only a plain Text. Three take a LazyItemScope receiver and add theme colors, sizes or
 * weight. The strings are written as Unicode escapes and are shown exactly as given.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCalendarScreen {
    /**
     * Object properties are initialized once, so this lambda is the same reference on every use.
     * The RowScope receiver lets it fill a row-shaped content slot, though the body never touches
     * the scope.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u0628\u0627\u0632\u06af\u0634\u062a")
    }
    internal val bodyJournalLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u062f\u0641\u062a\u0631 \u0628\u062f\u0646")
    }
    internal val historyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u062a\u0627\u0631\u06cc\u062e\u0686\u0647")
    }
    internal val progressLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u067e\u06cc\u0634\u0631\u0641\u062a")
    }
    internal val enableNotificationsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u0641\u0639\u0627\u0644\u200c\u06a9\u0631\u062f\u0646 \u0627\u062c\u0627\u0632\u0647\u0654 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627")
    }
    /**
     * The color comes from MaterialTheme at composition, so it follows whichever theme wraps the
     * caller. An 18sp line height over 12sp text gives 1.5x line spacing.
     */
    internal val streakExplanationNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\u0632\u0646\u062c\u06cc\u0631\u0647 \u0641\u0642\u0637 \u0631\u0648\u0632\u0647\u0627\u06cc \u062a\u0645\u0631\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632\u06cc\u200c\u0634\u062f\u0647 \u0648 \u06a9\u0627\u0645\u0644\u200c\u0634\u062f\u0647 \u0631\u0627 \u0645\u06cc\u200c\u0634\u0645\u0627\u0631\u062f\u061b \u0631\u0648\u0632 \u0627\u0633\u062a\u0631\u0627\u062d\u062a \u0632\u0646\u062c\u06cc\u0631\u0647 \u0631\u0627 \u0642\u0637\u0639 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f. \u062a\u0645\u0631\u06cc\u0646 \u062c\u0628\u0631\u0627\u0646\u06cc \u0628\u0647 \u0631\u0648\u0632 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632\u06cc\u200c\u0634\u062f\u0647\u0654 \u062e\u0648\u062f\u0634 \u0646\u0633\u0628\u062a \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
    /**
     * Uses the same muted theme color as streakExplanationNote, but is slightly larger at 13sp and
     * keeps the default line height.
     */
    internal val healthTimelineSubtitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0627\u0645\u0631\u0648\u0632 \u0648 \u0633\u0627\u0628\u0642\u0647\u0654 \u0633\u0644\u0627\u0645\u062a \u0634\u0645\u0627 \u062f\u0631 \u06cc\u06a9 \u0645\u0633\u06cc\u0631 \u0632\u0645\u0627\u0646\u06cc",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
    }
    internal val healthTrendTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\u0631\u0648\u0646\u062f \u0633\u0644\u0627\u0645\u062a",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
