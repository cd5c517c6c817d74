/*
 * Renders each dose event in a lazy list as a card, passing one event plus the shared form,
 * message and permission values to DoseEventCardContent. All cards get the same MutableState
 * holders, so a write from any card changes what every other card reads. ItemContent extends
 * LazyItemScope, so it runs inside a lazy list item with that item's index.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.MedicineDoseEvent

internal class MedicineItemContent(
    private val items: List<MedicineDoseEvent>,
    private val language: AppLanguage,
    private val doseMedicineId: MutableState<String>,
    private val doseDate: MutableState<Long>,
    private val doseTime: MutableState<String>,
    private val doseStatus: MutableState<String>,
    private val doseEventId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val canWrite: Boolean,
    private val clearEventId: MutableState<String?>,
) {
    // One card per dose event, with the card's default look.
    @Composable
    fun LazyItemScope.ItemContent(index: Int) {
        // The index must lie within items: index 3 on a three-event list throws
        // IndexOutOfBoundsException.
        val event = items[index]
        Card {
            // The trailing () invokes the built content inside the Card's scope.
            DoseEventCardContent(
                event = event,
                language = language,
                doseMedicineId = doseMedicineId,
                doseDate = doseDate,
                doseTime = doseTime,
                doseStatus = doseStatus,
                doseEventId = doseEventId,
                error = error,
                success = success,
                canWrite = canWrite,
                clearEventId = clearEventId,
            )()
        }
    }
}
