package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every lambda here captures no state, so each one is built once when this object loads and is
 * reused by every caller and recomposition. The receiver type limits where a lambda fits: RowScope
 * ones go in button content, LazyItemScope ones are list items, and the plain one is a text-field
 * slot. The Unicode escapes keep the source file ASCII-only, and the comment above each entry
 * gives its meaning.
 */
internal object `ComposableSingletons$ProfileOnboardingScreenKt` {
    // "Back" button label
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06af\u0634\u062a")
    }

    // "Write your answer…" input placeholder
    internal val answerPlaceholder: @Composable () -> Unit = {
        Text("\u067e\u0627\u0633\u062e \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f\u2026")
    }

    // "Skip this question" button label
    internal val skipQuestionLabel: @Composable RowScope.() -> Unit = {
        Text("\u0631\u062f \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0633\u0624\u0627\u0644")
    }

    // "Continue with the manual form without the smart service" button label
    internal val continueManualFormLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u062f\u0627\u0645\u0647 \u0628\u0627 \u0641\u0631\u0645 \u062f\u0633\u062a\u06cc \u0628\u062f\u0648\u0646 \u0633\u0631\u0648\u06cc\u0633 \u0647\u0648\u0634\u0645\u0646\u062f")
    }

    // "Finalizing profile…" list item
    internal val finalizingProfileText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u062f\u0631 \u062d\u0627\u0644 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0647\u0627\u06cc\u06cc \u067e\u0631\u0648\u0641\u0627\u06cc\u0644\u2026",
            style = MaterialTheme.typography.bodySmall
        )
    }

    // "Try again" button label
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647")
    }

    // Bottom spacing at the end of the list
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(100.dp))
    }

    // "Confirm and save profile" button label
    internal val confirmSaveProfileLabel: @Composable RowScope.() -> Unit = {
        Text("\u062a\u0623\u06cc\u06cc\u062f \u0648 \u0630\u062e\u06cc\u0631\u0647 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644")
    }

    // "Restart conversation" button label
    internal val restartConversationLabel: @Composable RowScope.() -> Unit = {
        Text("\u0634\u0631\u0648\u0639 \u062f\u0648\u0628\u0627\u0631\u0647 \u06af\u0641\u062a\u06af\u0648")
    }
}
