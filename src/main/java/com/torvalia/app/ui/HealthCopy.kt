/*
 * Shared wording and small building blocks for the health detail screens. The label functions map
 * enum values and Health Connect feature ids to display text, mostly by handing healthHubCopy a
 * Persian, English, German and Arabic wording in that order. healthDateLabel formats an epoch day
 * in the chosen language's locale. The composables give every screen the same full-width notice
 * card, error card and tagged text field, so messages and inputs look alike across screens.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The day in the language's own date format, e.g. "Mar 5, 2026" in English. */
fun healthDateLabel(epochDay: Long, language: AppLanguage): String =
    LocalDate.ofEpochDay(epochDay).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(language.locale))

/**
 * A full-width card in the surface-variant colours for neutral messages such as save confirmations
 * and hints. HealthRecordError below is the same card in the error-container colours.
 */
@Composable
fun HealthRecordNotice(text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Text(text, modifier = Modifier.padding(14.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun HealthRecordError(message: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Text(message, modifier = Modifier.padding(14.dp), color = MaterialTheme.colorScheme.onErrorContainer)
    }
}

/**
 * A stateless full-width outlined field. The caller owns the value and applies each change through
 * onValueChange, and tag goes to testTag so UI tests can find a field by names such as
 * "medicine-name" or "draft-systolic".
 */
@Composable
fun HealthEntryField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    tag: String,
    singleLine: Boolean
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

/**
 * The when covers each MedicineFrequency constant and has no else branch, so a new constant stops
 * compilation until it gets a label here; medicineStatusLabel below works the same way.
 */
fun medicineFrequencyLabel(frequency: MedicineFrequency, language: AppLanguage): String = when (frequency) {
    MedicineFrequency.DAILY -> healthHubCopy(language, "روزانه", "Daily", "Täglich", "يوميًا")
    MedicineFrequency.AS_NEEDED -> healthHubCopy(language, "در صورت نیاز", "As needed", "Bei Bedarf", "عند الحاجة")
}

fun medicineStatusLabel(status: MedicineDoseStatus, language: AppLanguage): String = when (status) {
    MedicineDoseStatus.TAKEN -> healthHubCopy(language, "مصرف شد", "Taken", "Eingenommen", "تم تناولها")
    MedicineDoseStatus.SKIPPED -> healthHubCopy(language, "مصرف نشد", "Skipped", "Ausgelassen", "تم تخطيها")
}

/** The frequency, followed by the times of day for a daily medicine. */
fun medicineScheduleLabel(medicine: MedicineRecord, language: AppLanguage): String =
    if (medicine.timesOfDay.isEmpty()) {
        // With no times only the frequency shows; otherwise the times follow after a middle dot,
        // e.g. a daily medicine at 08:00 and 20:00 reads "Daily · 08:00, 20:00" in English.
        medicineFrequencyLabel(medicine.frequency, language)
    } else {
        "${medicineFrequencyLabel(medicine.frequency, language)} · ${medicine.timesOfDay.joinToString(", ")}"
    }

/**
 * Only two wordings exist here: English when english is true, Persian otherwise. An id that
 * matches none of the HealthConnectManager feature constants is shown as the raw id.
 */
fun healthConnectFeatureTitle(featureId: String, english: Boolean): String = when (featureId) {
    HealthConnectManager.FEATURE_STEPS -> if (english) "Steps" else "قدم"
    HealthConnectManager.FEATURE_EXERCISE -> if (english) "Exercise" else "تمرین"
    HealthConnectManager.FEATURE_SLEEP -> if (english) "Sleep" else "خواب"
    HealthConnectManager.FEATURE_WEIGHT -> if (english) "Weight" else "وزن"
    HealthConnectManager.FEATURE_BLOOD_PRESSURE -> if (english) "Blood pressure" else "فشار خون"
    HealthConnectManager.FEATURE_BLOOD_GLUCOSE -> if (english) "Glucose" else "قند خون"
    HealthConnectManager.FEATURE_HEART_RATE -> if (english) "Heart rate" else "ضربان قلب"
    HealthConnectManager.FEATURE_DISTANCE -> if (english) "Distance" else "مسافت"
    HealthConnectManager.FEATURE_ACTIVE_CALORIES -> if (english) "Active kcal" else "کالری فعال"
    else -> featureId
}
