/*
 * Renders a tonal button showing an account's first letter in a tinted circle, next to its display
 * name and a rial credit line, with placeholder text when the account, name or balance is missing.
 * The three display strings are derived from the nullable account on each composition, then laid
 * out as avatar, spacer and a two-line column. The click handler is passed straight to the button.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import java.text.NumberFormat
import java.util.Locale

/**
 * Uses US locale grouping, so the digits and separators stay the same whatever the device locale;
 * for example 1250000 becomes "1,250,000".
 */
fun formatRials(value: Long): String = NumberFormat.getIntegerInstance(Locale.US).format(value)

@Composable
fun ProfileTokenButton(
    account: TorvaLiaAccount?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null account and a null name both become empty through orEmpty, and a whitespace-only name
    // counts as blank, so "  " falls back to the placeholder label.
    val username = account?.displayName?.trim().orEmpty().ifBlank { "پروفایل" }
    // The line above makes username non-empty, so firstOrNull always finds a character;
    // uppercaseChar leaves letters without case, such as Persian ones, unchanged.
    val avatar = username.firstOrNull()?.uppercaseChar()?.toString() ?: "م"
    // A null account or null balance shows the dash placeholder, while a balance of 0 still
    // formats as "0" with the rial suffix.
    val credit = account?.creditBalanceRials?.let { "${formatRials(it)} ریال" } ?: "اعتبار —"

    FilledTonalButton(
        onClick = onClick,
        modifier = modifier
            .semantics {
                // Adds a fixed description to the button's semantics that does not depend on the
                // account data shown.
                contentDescription = "پروفایل و اعتبار ریالی مصرفی"
            },
        contentPadding = PaddingValues(horizontal = 9.dp, vertical = 7.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(30.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
            ) {
                // The top padding moves the single letter down inside the 30dp circle, because the
                // Surface does not center its content.
                Text(
                    text = avatar,
                    modifier = Modifier.padding(top = 6.dp),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.size(6.dp))
            Column {
                Text(
                    text = username,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // Both text lines use maxLines = 1, so long names or balances are cut off rather
                // than wrapped, and the button keeps its height.
                Text(
                    text = credit,
                    color = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.82f),
                    fontSize = 10.sp,
                    lineHeight = 11.sp,
                    maxLines = 1,
                )
            }
        }
    }
}
