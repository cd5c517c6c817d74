/*
 * Renders one due-dose entry as a card in a lazy list. The caller builds this holder once with the
 * entry list and the shared dose-form states, then invokes it for each index. The card body is
 * handed to MedicineDueEntryCardContent together with every state holder, so this class only looks
 * up the entry.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.MedicineDueEntry
import com.torvalia.app.model.MedicineRecord

/**
 * The same MutableState instances are passed on rather than their values, so anything the card
 * content writes to them is seen by whoever created them.
 */
class MedicineDueEntryItemContent(
    private val items: List<MedicineDueEntry>,
    private val language: AppLanguage,
    private val doseMedicineId: MutableState<String>,
    private val doseDate: MutableState<Long>,
    private val doseTime: MutableState<String>,
    private val doseStatus: MutableState<String>,
    private val doseEventId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val selected: MedicineRecord?,
    private val canWrite: Boolean,
) {
    // Lazy list item content: one card per due dose entry.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be below items.size, or the list lookup throws IndexOutOfBoundsException.
        val entry = items[index]
        Card() {
            // selected and canWrite are passed through unchanged, next to the looked-up entry.
            MedicineDueEntryCardContent(
                entry,
                language,
                doseMedicineId,
                doseDate,
                doseTime,
                doseStatus,
                doseEventId,
                error,
                success,
                selected,
                canWrite,
            )
        }
    }
}
