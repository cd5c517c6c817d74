/*
 * Turns app states into uniform status cards. appStateKindForError maps an error message to
 * OFFLINE or SERVER_FAILURE by keyword. AppStateCard picks a text color and glyph for each
 * AppStateKind, then draws a title, a message and an optional action inside TorvaLiaStatusSurface.
 * AppSuccessNotice is a SUCCESS card with a fixed title and no action.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

fun appStateKindForError(message: String): AppStateKind {
    val offlineWords = listOf("اتصال", "شبکه", "اینترنت", "offline", "network", "timeout")
    // The match is a case-insensitive substring test, so "Socket timeout" gives OFFLINE. An empty
    // or unmatched message falls through to SERVER_FAILURE.
    return if (offlineWords.any { message.contains(it, ignoreCase = true) }) {
        AppStateKind.OFFLINE
    } else {
        AppStateKind.SERVER_FAILURE
    }
}

@Composable
fun AppStateCard(
    kind: AppStateKind,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    // Both this when and the icon when are exhaustive expressions over AppStateKind, so a new kind
    // will not compile until each of them handles it.
    val contentColor = when (kind) {
        AppStateKind.SUCCESS -> MaterialTheme.colorScheme.onPrimaryContainer
        AppStateKind.SERVER_FAILURE,
        AppStateKind.PERMISSION_DENIED -> MaterialTheme.colorScheme.onErrorContainer
        AppStateKind.OFFLINE -> MaterialTheme.colorScheme.onTertiaryContainer
        AppStateKind.LOADING,
        AppStateKind.EMPTY -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    val icon = when (kind) {
        AppStateKind.LOADING -> "…"
        AppStateKind.EMPTY -> "—"
        AppStateKind.OFFLINE -> "⌁"
        AppStateKind.PERMISSION_DENIED -> "!"
        AppStateKind.SUCCESS -> "✓"
        AppStateKind.SERVER_FAILURE -> "!"
    }

    TorvaLiaStatusSurface(kind = kind, modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(TorvaLiaTokens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(TorvaLiaTokens.compactGap),
            horizontalAlignment = Alignment.Start
        ) {
            // Two spaces separate the glyph from the title. For example, OFFLINE with the title
            // "No connection" renders "⌁  No connection".
            Text(
                text = "$icon  $title",
                style = MaterialTheme.typography.titleSmall,
                color = contentColor
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = contentColor
            )
            // The action appears only when both the label and the callback are given. Either one
            // alone shows nothing.
            if (actionLabel != null && onAction != null) {
                // The three failure-like kinds get a prominent full-width button. LOADING, EMPTY
                // and SUCCESS get a plain TextButton instead.
                if (kind == AppStateKind.SERVER_FAILURE || kind == AppStateKind.PERMISSION_DENIED || kind == AppStateKind.OFFLINE) {
                    TorvaLiaPrimaryButton(
                        onClick = onAction,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(actionLabel, fontWeight = FontWeight.Bold)
                    }
                } else {
                    TextButton(
                        onClick = onAction,
                        modifier = Modifier.torvaLiaTouchTarget
                    ) {
                        Text(actionLabel, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
fun AppSuccessNotice(
    message: String,
    modifier: Modifier = Modifier
) {
    // No actionLabel or onAction is passed, so this card never shows a button.
    AppStateCard(
        kind = AppStateKind.SUCCESS,
        title = "ذخیره شد",
        message = message,
        modifier = modifier
    )
}
