/*
 * Renders one recorded dose event as a padded column showing medicine name, strength and dose,
 * scheduled day and time, status and when it was recorded, followed by two buttons. The correct
 * and remove buttons receive CorrectDoseAction and ClearDoseEventAction as click handlers. Those
 * handlers write into the MutableState holders passed in, so the screen that owns them reacts.
 * Both buttons are disabled when canWrite is false.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.MedicineFrequency
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Every MutableState here belongs to the caller; this class only passes them on to the click
 * actions.
 */
internal class DoseEventCardContent(
    private val event: MedicineDoseEvent,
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
    @Composable
    operator fun invoke() {
		Column(
			modifier = Modifier.padding(16.dp),
			verticalArrangement = Arrangement.spacedBy(6.dp),
		) {
			Text(event.medicineName, fontWeight = FontWeight.Bold)
			Text("${event.medicineStrength} · ${event.medicineDose}")
			// When scheduledTime is null, the as-needed frequency label takes the place of the
			// time.
			Text(
				"${
					healthHubCopy(
						language,
						fa = "روز و ساعت برنامه: ",
						en = "Scheduled day and time: ",
						de = "Geplanter Tag und Uhrzeit: ",
						ar = "اليوم والوقت المجدولان: ",
					)
				}${healthDateLabel(event.scheduledDateEpochDay, language)} · ${
					event.scheduledTime ?: medicineFrequencyLabel(MedicineFrequency.AS_NEEDED, language)
				}"
			)
			Text(medicineStatusLabel(event.status, language))
			// The timestamp is converted in the device's default zone, so 23:30 UTC appears as
			// 01:30 on the following day in a UTC+2 zone.
			val recorded = Instant.ofEpochMilli(event.recordedAtEpochMs).atZone(ZoneId.systemDefault())
			// The HH:mm pattern always gives 24-hour time, for example 14:05 rather than 2:05 PM.
			Text(
				"${
					healthHubCopy(
						language,
						fa = "زمان ثبت: ",
						en = "Recorded: ",
						de = "Erfasst: ",
						ar = "وقت التسجيل: ",
					)
				}${healthDateLabel(recorded.toLocalDate().toEpochDay(), language)} · ${
					DateTimeFormatter.ofPattern("HH:mm", language.locale).format(recorded)
				}",
				style = MaterialTheme.typography.bodySmall,
			)
			// The tag includes the event id, so UI tests can find each card's button when several
			// events are listed.
			OutlinedButton(
				onClick = CorrectDoseAction(
	event = event,
	doseMedicineId = doseMedicineId,
	doseDate = doseDate,
	doseTime = doseTime,
	doseStatus = doseStatus,
	doseEventId = doseEventId,
	error = error,
	success = success,
),
				modifier = Modifier.testTag("medicine-correct-${event.id}"),
				enabled = canWrite,
			) {
				CorrectRecordButtonLabel(language = language)()
			}
			// This button only sets clearEventId and clears the error, so whatever observes that
			// state handles the removal.
			TextButton(
				onClick = ClearDoseEventAction(
	event = event,
	clearEventId = clearEventId,
	error = error,
),
				modifier = Modifier.testTag("medicine-clear-${event.id}"),
				enabled = canWrite,
			) {
				RemoveRecordButtonLabel(language = language)()
			}
		}
	}
}
