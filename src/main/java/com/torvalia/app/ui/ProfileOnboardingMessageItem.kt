/*
 * Draws profile-interview messages as chat bubbles. The item class holds a message list and, when
 * invoked in a lazy-list item scope with an index, draws the bubble for that entry. The bubble
 * takes its side and colour from the message role.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class ProfileOnboardingMessageItem(
    private val items: List<ProfileOnboardingMessage>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Reads the held list directly, so the index must be within its bounds or this throws.
        ProfileOnboardingMessageBubble(items[index])
    }
}

/** One chat line of the profile interview. */
@Composable
internal fun ProfileOnboardingMessageBubble(message: ProfileOnboardingMessage) {
    // Only USER counts as the user here, so every other role gets the assistant's side and colour.
    val isUser = message.role == ProfileOnboardingMessageRole.USER
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The card fills 88% of the row, so the arrangement above only decides which side gets the
        // 12% gap: user bubbles sit at the start and assistant bubbles at the end.
        Card(
            modifier = Modifier.fillMaxWidth(0.88f),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isUser) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ),
        ) {
            // TextAlign.Start keeps lines start-aligned even inside end-aligned assistant bubbles.
            Text(
                text = message.text,
                modifier = Modifier.padding(14.dp),
                textAlign = TextAlign.Start,
            )
        }
    }
}
