/*
 * Holds composable lambdas for the tutorial center screen: four button labels and a safety
 * disclaimer card. Each lambda is stored once in an object property, so callers pass the same
 * instance as a content slot. The RowScope labels fit button content, and the LazyItemScope card
 * fits a lazy list item.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsTutorialCenterScreenKt {
    internal val restartLabel: @Composable RowScope.() -> Unit = {
        Text(text = "شروع دوباره")
    }

    internal val aboutAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = "درباره برنامه")
    }

    internal val safetyDisclaimerText: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "این آموزش جایگزین مربی حضوری یا ارزیابی پزشکی نیست. در درد، سرگیجه، بی\u200Cحسی، تنگی نفس یا علامت جدی تمرین را متوقف کنید و از متخصص واجد شرایط کمک بگیرید.",
            modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onErrorContainer,
            fontSize = 13.sp, lineHeight = 20.sp)
    }

    /**
     * Passes safetyDisclaimerText as its column content, so padding or text changes there appear
     * inside this full-width card.
     */
    internal val safetyDisclaimerCard: @Composable LazyItemScope.() -> Unit = {
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer), content = safetyDisclaimerText)
    }

    /**
     * Colored onPrimary, so it contrasts only on a primary-colored container.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = "بازگشت", color = MaterialTheme.colorScheme.onPrimary)
    }

    internal val aboutWelloLabel: @Composable RowScope.() -> Unit = {
        Text(text = "درباره WellO")
    }
}
