package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.MedicineDueEntry
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineRecord

/**
 * One due dose. Its button loads the dose into the shared dose form: a new dose as taken, a
 * recorded one with its own status and id so saving corrects it.
 */
@Composable
internal fun MedicineDueEntryCardContent(
    entry: MedicineDueEntry,
    language: AppLanguage,
    doseMedicineId: MutableState<String>,
    doseDate: MutableState<Long>,
    doseTime: MutableState<String>,
    doseStatus: MutableState<String>,
    doseEventId: MutableState<String?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    selected: MedicineRecord?,
    canWrite: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            entry.medicine.name,
            fontWeight = if (selected?.id == entry.medicine.id) FontWeight.Black else FontWeight.Bold,
        )
        Text("${entry.medicine.strength} · ${entry.medicine.dose}")
        Text("${healthDateLabel(entry.scheduledDateEpochDay, language)} · ${entry.scheduledTime}")
        Text(
            entry.event?.let { medicineStatusLabel(it.status, language) }
                ?: healthHubCopy(language, "ثبت نشده", "Not recorded", "Nicht erfasst", "غير مسجلة"),
            style = MaterialTheme.typography.bodySmall,
        )
        OutlinedButton(
            onClick = {
                doseMedicineId.value = entry.medicine.id
                doseDate.value = entry.scheduledDateEpochDay
                doseTime.value = entry.scheduledTime
                doseStatus.value = (entry.event?.status ?: MedicineDoseStatus.TAKEN).name
                doseEventId.value = entry.event?.id
                error.value = null
                success.value = null
            },
            modifier = Modifier.fillMaxWidth().testTag("medicine-due-${entry.medicine.id}-${entry.scheduledTime}"),
            enabled = canWrite,
        ) {
            if (entry.event == null) {
                Text(healthHubCopy(language, "ثبت مصرف", "Record dose", "Einnahme erfassen", "تسجيل الجرعة"))
            } else {
                CorrectRecordButtonLabel(language = language)()
            }
        }
    }
}
