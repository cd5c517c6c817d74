/*
 * Renders one medicine record as a lazy-list card showing its name, strength and dose, and a
 * status line. The card also has a button that runs a ViewDoseDetailAction built from the record
 * and the shared selection, page and message states.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.MedicineRecord

class MedicineRecordItemContent(
    private val items: List<MedicineRecord>,
    private val language: AppLanguage,
    private val selectedId: MutableState<String?>,
    private val page: MutableState<String>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
) {
    // Lazy list item content: one card per medicine with an open button.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be below items.size, or the lookup throws IndexOutOfBoundsException.
        val m = items[index]
        Card() {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text(m.name, style = MaterialTheme.typography.titleLarge)
                // For example, a strength of 500 mg and a dose of 1 tablet are shown as "500 mg ·
                // 1 tablet".
                Text("${m.strength} · ${m.dose}")
                // Active records show medicineScheduleLabel. Inactive ones instead pass four fixed
                // texts to healthHubCopy with the language, and the English one reads "Inactive ·
                // history retained".
                Text(if (m.active) medicineScheduleLabel(m, language) else healthHubCopy(language, "غیرفعال · سوابق محفوظ است", "Inactive · history retained", "Inaktiv · Verlauf bleibt erhalten", "غير نشط · السجل محفوظ"))
                // The action is remembered with the record and the state holders as keys, so it is
                // rebuilt only when one of them changes. language is not a key.
                val openMedicine = remember(selectedId, m, page, error, success) { ViewDoseDetailAction(m, selectedId, page, error, success) }
                // The tag embeds m.id, so each button can be found on its own in tests as long as
                // record ids are distinct.
                Button(onClick = openMedicine, modifier = Modifier.fillMaxWidth().testTag("medicine-open-${m.id}")) { ViewRecordButtonLabel(language)() }
            }
        }
    }
}
