/*
 * Draws the messaging user at an index of items as a full-width outlined button. The button's body
 * comes from DirectUserButtonContent, and a click runs through DirectUserOpenClick.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torvalia.app.data.TorvaLiaMessagingUser

internal class DirectUserItemContent(
    private val items: List<TorvaLiaMessagingUser>,
    private val onOpenUser: (TorvaLiaMessagingUser) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        // The click object is keyed on both the callback and the user, so recomposition reuses the
        // same object until either of them changes.
        val onClick = remember(onOpenUser, user) {
            DirectUserOpenClick(
                onOpenUser = onOpenUser,
                user = user,
            )
        }
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = {
                DirectUserButtonContent(user = user)
            },
        )
    }
}
