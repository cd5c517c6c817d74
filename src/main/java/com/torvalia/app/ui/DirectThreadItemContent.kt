/*
 * Draws the direct thread at an index of items as a full-width outlined button. The button's body
 * comes from DirectThreadButtonContent, and a click runs through DirectThreadOpenClick.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torvalia.app.data.TorvaLiaDirectThread

internal class DirectThreadItemContent(
    private val items: List<TorvaLiaDirectThread>,
    private val onOpenThread: (TorvaLiaDirectThread) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val thread = items[index]
        // The click object is keyed on both the callback and the thread, so recomposition reuses
        // the same object until either of them changes.
        val onClick = remember(onOpenThread, thread) {
            DirectThreadOpenClick(
                onOpenThread = onOpenThread,
                thread = thread,
            )
        }
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = {
                DirectThreadButtonContent(thread = thread)
            },
        )
    }
}
