/*
 * The health hub's detail screens: medicines with their doses, muscle recovery, measurement
 * records and the Health Connect summary. Each screen is a LazyColumn that starts with the shared
 * back button and registers a BackHandler, keeps its form state in remembered MutableStates and
 * hands every change to the caller through callbacks. The medicine callbacks return a Boolean,
 * which becomes a saved or not-saved message. On the medicine screen one set of dose states is
 * shared by the due and record item contents that fill it in, doseForm that saves it and the
 * removal dialog. On the records screen, typed or spoken text becomes a draft that is edited,
 * checked by healthDraftValidation and then saved.
 */
package com.torvalia.app.ui

import android.speech.RecognizerIntent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.HealthConnectAvailability
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.app.domain.MedicineSchedule
import com.torvalia.app.domain.MuscleRecoveryAnalytics
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementDraft
import com.torvalia.app.model.HealthMeasurementType
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WorkoutHistoryEntry
import kotlin.math.roundToInt
import androidx.compose.ui.unit.dp

/** The health hub's back button, shared by the detail screens. */
@Composable
private fun HealthDetailBack(onBack: () -> Unit) {
    Button(onClick = onBack, content = ComposableSingletonsHealthDetailScreens.backLabel)
}

/**
 * Medicines: the list and a form to add one, today's scheduled doses with the shared dose form,
 * and a medicine's detail page with its dose records and its active switch.
 */
@Composable
fun MedicinesScreen(
    log: PersonalHealthLog,
    language: AppLanguage,
    canWrite: Boolean,
    storageError: String?,
    onBack: () -> Unit,
    onSaveMedicine: (MedicineRecord) -> Boolean,
    onSetActive: (String, Boolean) -> Boolean,
    onLogDose: (String, Long, String?, MedicineDoseStatus, String?) -> Boolean,
    onClearDose: (String) -> Boolean,
) {
    // selectedId and page pick the view together: the detail page shows only while page is
    // "detail" and the id still matches a medicine in the log; otherwise the add form and the list
    // show.
    val selectedId = remember { mutableStateOf<String?>(null) }
    val page = remember { mutableStateOf("list") }
    val error = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf<String?>(null) }
    // The dose states are passed to the due and record item contents and to doseForm. An empty
    // doseMedicineId means no dose form is open, and doseEventId is handed to onLogDose as its
    // last argument, with null as the value after a save.
    val doseMedicineId = remember { mutableStateOf("") }
    val doseDate = remember { mutableStateOf(0L) }
    val doseTime = remember { mutableStateOf("") }
    val doseStatus = remember { mutableStateOf("") }
    val doseEventId = remember { mutableStateOf<String?>(null) }
    // A non-null id opens the removal dialog drawn after the list for that dose event.
    val clearEventId = remember { mutableStateOf<String?>(null) }
    // The add form's fields; they keep their text after a failed save so it can be corrected, and
    // they are cleared only after a successful one.
    val name = remember { mutableStateOf("") }
    val strength = remember { mutableStateOf("") }
    val dose = remember { mutableStateOf("") }
    val times = remember { mutableStateOf("") }
    // On the detail page, back returns to the list; from the list it leaves the screen through
    // onBack. The same lambda serves the system back gesture and the on-screen button.
    val back = { if (page.value == "detail") page.value = "list" else onBack() }
    BackHandler(onBack = back)
    // Looked up again on each recomposition from the log the caller passes, so an active switch
    // made through onSetActive shows once that log reflects it. It is null when the id is no
    // longer in the log, which falls back to the list view.
    val selected = log.medicines.firstOrNull { it.id == selectedId.value }
    // Both messages are built once per composition and reused by every save path on this screen,
    // including doseForm and the removal dialog.
    val saved = healthHubCopy(language, "ذخیره شد.", "Saved.", "Gespeichert.", "تم الحفظ.")
    val notSaved = healthHubCopy(language, "ذخیره نشد؛ اطلاعات را بررسی کنید.", "Not saved; check the details.", "Nicht gespeichert; Angaben prüfen.", "لم يتم الحفظ؛ تحقق من البيانات.")
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { HealthDetailBack(back) }
        // The storage error comes from the caller. error and success are separate states of this
        // screen, and each shows while it is set.
        storageError?.let { item { HealthRecordError(it) } }
        error.value?.let { item { HealthRecordError(it) } }
        success.value?.let { item { HealthRecordNotice(it) } }
        if (page.value == "detail" && selected != null) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(selected.name, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                    Text("${selected.strength} · ${selected.dose}")
                    Text(medicineScheduleLabel(selected, language))
                    // Flips the medicine's active flag through the caller, then shows the saved or
                    // not-saved message depending on the returned Boolean.
                    OutlinedButton(
                        onClick = {
                            if (onSetActive(selected.id, !selected.active)) success.value = saved else error.value = notSaved
                        },
                        enabled = canWrite,
                    ) {
                        Text(
                            if (selected.active) {
                                healthHubCopy(language, "غیرفعال کردن", "Deactivate", "Deaktivieren", "إيقاف")
                            } else {
                                healthHubCopy(language, "فعال کردن", "Activate", "Aktivieren", "تفعيل")
                            }
                        )
                    }
                }
            }
            // Only this medicine's dose events, ordered with the MedicineEventsByRecordedAtDesc
            // comparator. Keying rows by event id keeps each row's identity when the order
            // changes.
            val events = log.doseEvents.filter { it.medicineId == selected.id }.sortedWith(MedicineEventsByRecordedAtDesc)
            val eventContent = MedicineItemContent(
                events, language, doseMedicineId, doseDate, doseTime, doseStatus, doseEventId,
                error, success, canWrite, clearEventId,
            )
            items(events.size, key = { events[it].id }) { index -> with(eventContent) { ItemContent(index) } }
        } else {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(healthHubCopy(language, "افزودن دارو", "Add a medicine", "Medikament hinzufügen", "إضافة دواء"), fontWeight = FontWeight.Bold)
                    HealthEntryField(name.value, { name.value = it }, healthHubCopy(language, "نام دارو", "Medicine name", "Medikament", "اسم الدواء"), "medicine-name", true)
                    HealthEntryField(strength.value, { strength.value = it }, healthHubCopy(language, "قدرت", "Strength", "Stärke", "التركيز"), "medicine-strength", true)
                    HealthEntryField(dose.value, { dose.value = it }, healthHubCopy(language, "مقدار مصرف", "Dose", "Dosis", "الجرعة"), "medicine-dose", true)
                    HealthEntryField(times.value, { times.value = it }, healthHubCopy(language, "ساعت‌های روزانه (HH:mm)", "Daily times (HH:mm)", "Tägliche Zeiten (HH:mm)", "الأوقات اليومية (HH:mm)"), "medicine-times", true)
                    Button(
                        onClick = {
                            val ok = runCatching {
                                onSaveMedicine(
                                    MedicineRecord(
                                        name = name.value.trim(),
                                        strength = strength.value.trim(),
                                        dose = dose.value.trim(),
                                        frequency = MedicineFrequency.DAILY,
                                        timesOfDay = times.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                                            .map { MedicineSchedule.normalizeTime(it) ?: it },
                                    )
                                )
                            }.getOrDefault(false)
                            if (ok) {
                                // A successful save empties the form and clears any earlier error,
                                // so the next medicine starts blank.
                                name.value = ""; strength.value = ""; dose.value = ""; times.value = ""
                                error.value = null
                                success.value = saved
                            } else {
                                error.value = notSaved
                            }
                        },
                        enabled = canWrite,
                    ) { Text(healthHubCopy(language, "ذخیره دارو", "Save medicine", "Medikament speichern", "حفظ الدواء")) }
                }
            }
            // If computing today's doses throws, the list is treated as empty and the "Today"
            // section is left out.
            val due = runCatching { MedicineSchedule.today(log) }.getOrDefault(emptyList())
            if (due.isNotEmpty()) {
                item { Text(healthHubCopy(language, "امروز", "Today", "Heute", "اليوم"), fontWeight = FontWeight.Bold) }
                val dueContent = MedicineDueEntryItemContent(
                    due, language, doseMedicineId, doseDate, doseTime, doseStatus, doseEventId,
                    error, success, selected, canWrite,
                )
                items(due.size) { index -> dueContent(this, index) }
            }
            // The medicine list is sorted with the MedicineRecordsByActiveDesc comparator, and
            // rows are keyed by medicine id so their state follows the record when the order
            // changes.
            val medicines = log.medicines.sortedWith(MedicineRecordsByActiveDesc)
            val medicineContent = MedicineRecordItemContent(medicines, language, selectedId, page, error, success)
            items(medicines.size, key = { medicines[it].id }) { index -> medicineContent(this, index) }
        }
        // The dose form is added after the items of whichever view is showing, so a dose started
        // from either page is filled in at the end of the list.
        if (doseMedicineId.value.isNotEmpty()) {
            doseForm(language, canWrite, doseMedicineId, doseDate, doseTime, doseStatus, doseEventId, error, success, saved, notSaved, onLogDose)
        }
    }
    // The dialog is drawn outside the LazyColumn and stays open while clearEventId holds an id.
    clearEventId.value?.let { eventId ->
        AlertDialog(
            onDismissRequest = { clearEventId.value = null },
            text = { RemoveRecordButtonLabel(language)() },
            confirmButton = {
                TextButton(onClick = {
                    if (onClearDose(eventId)) success.value = saved else error.value = notSaved
                    clearEventId.value = null
                }) { Text(healthHubCopy(language, "حذف", "Remove", "Entfernen", "حذف")) }
            },
            dismissButton = {
                TextButton(onClick = { clearEventId.value = null }) {
                    Text(healthHubCopy(language, "انصراف", "Cancel", "Abbrechen", "إلغاء"))
                }
            },
        )
    }
}

/** The dose form that the due and record cards fill in; saving records or corrects the dose. */
private fun LazyListScope.doseForm(
    language: AppLanguage,
    canWrite: Boolean,
    doseMedicineId: MutableState<String>,
    doseDate: MutableState<Long>,
    doseTime: MutableState<String>,
    doseStatus: MutableState<String>,
    doseEventId: MutableState<String?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    saved: String,
    notSaved: String,
    onLogDose: (String, Long, String?, MedicineDoseStatus, String?) -> Boolean,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The heading shows the dose's day and time, e.g. the day in the language's date
            // format, a middle dot, then the time text, which may be empty.
            Text("${healthDateLabel(doseDate.value, language)} · ${doseTime.value}", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip for each status. The choice is stored as the enum name, so doseStatus
                // holds a constant's name or stays empty until a chip is tapped.
                MedicineDoseStatus.entries.forEach { status ->
                    FilterChip(
                        selected = doseStatus.value == status.name,
                        onClick = { doseStatus.value = status.name },
                        label = { Text(medicineStatusLabel(status, language)) },
                    )
                }
            }
            Button(
                onClick = {
                    val ok = runCatching {
                        // With no chip chosen, doseStatus is empty and valueOf throws, so
                        // runCatching turns the save into the not-saved message. An empty time is
                        // passed as null.
                        onLogDose(
                            doseMedicineId.value,
                            doseDate.value,
                            doseTime.value.ifEmpty { null },
                            MedicineDoseStatus.valueOf(doseStatus.value),
                            doseEventId.value,
                        )
                    }.getOrDefault(false)
                    if (ok) {
                        // Clearing the id closes the form on the next recomposition, because the
                        // screen only adds it while doseMedicineId is non-empty.
                        doseMedicineId.value = ""
                        doseEventId.value = null
                        error.value = null
                        success.value = saved
                    } else {
                        error.value = notSaved
                    }
                },
                enabled = canWrite,
            ) { Text(healthHubCopy(language, "ذخیره مصرف", "Save dose", "Einnahme speichern", "حفظ الجرعة")) }
        }
    }
}

/** How fresh each trained muscle still is, from the sets of the last two weeks. */
@Composable
fun RecoveryScreen(
    history: List<WorkoutHistoryEntry>,
    language: AppLanguage,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    // One timestamp per composition, used by both calls so the set lookup and the intensity
    // calculation measure from the same moment.
    val now = System.currentTimeMillis()
    // Muscles whose intensity is zero or below are dropped, and the rest are listed from the
    // highest load down. When nothing remains, the all-recovered notice shows instead.
    val intensities = MuscleRecoveryAnalytics.intensities(MuscleRecoveryAnalytics.latestMappedSetTimestamps(history, now), now)
        .filterValues { it > 0.0 }
        .toList()
        .sortedByDescending { it.second }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { HealthDetailBack(onBack) }
        item {
            Text(healthHubCopy(language, "ریکاوری عضلات", "Muscle recovery", "Muskelerholung", "تعافي العضلات"), fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
        }
        if (intensities.isEmpty()) {
            item {
                HealthRecordNotice(healthHubCopy(language, "در دو هفتهٔ اخیر تمرینی ثبت نشده است؛ همهٔ عضلات آماده‌اند.", "No training in the last two weeks; every muscle is recovered.", "Kein Training in den letzten zwei Wochen; alle Muskeln sind erholt.", "لا تمارين في الأسبوعين الماضيين؛ كل العضلات متعافية."))
            }
        }
        // Keyed by the muscle's name. The load is shown as a rounded percentage, e.g. 0.426
        // becomes 43%.
        items(intensities, key = { it.first.name }) { (muscle, load) ->
            Text("${muscle.label} · ${(load * 100).roundToInt()}%")
        }
    }
}

/**
 * Health measurements and lab results, newest first, each deletable; a typed or spoken line such
 * as "BP 120/80" becomes a draft to check and save.
 */
@Composable
fun HealthRecordsScreen(
    log: FoodWaterLog,
    notice: String?,
    language: AppLanguage,
    onBack: () -> Unit,
    onClearNotice: () -> Unit,
    onSaveMeasurements: (List<HealthMeasurement>) -> Unit,
    onDeleteMeasurement: (String) -> Unit,
    onDeleteLabResult: (String) -> Unit,
) {
    BackHandler(onBack = onBack)
    // sourceText is the free text to parse. draft holds the parsed values, and editing controls
    // whether the draft editor is shown; both are cleared after a save.
    val sourceText = remember { mutableStateOf("") }
    val draftNotice = remember { mutableStateOf("") }
    val draft = remember { mutableStateOf<HealthMeasurementDraft?>(null) }
    val editing = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isListening = remember { mutableStateOf(false) }
    val startListeningAfterPermission = remember { mutableStateOf(false) }
    // The recogniser's first hypothesis is added to the measurement text.
    val speechLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        isListening.value = false
        // Only the recogniser's first result is used. A missing intent, a missing result list or
        // blank speech all lead to the retry notice.
        val spokenText = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull().orEmpty().trim()
        if (spokenText.isBlank()) {
            // This notice and the microphone permission notice are written in Persian only,
            // whatever language is chosen.
            draftNotice.value = "گفتار قابل تشخیص نبود؛ دوباره تلاش کنید."
        } else {
            // Spoken text is appended to what is already typed, separated by a space, and blank
            // parts are dropped. For example, "BP 120/80" followed by spoken "pulse 70" gives "BP
            // 120/80 pulse 70".
            sourceText.value = listOf(sourceText.value.trim(), spokenText).filter { it.isNotBlank() }.joinToString(" ")
            draftNotice.value = ""
        }
    }
    // The permission callback has to refer to the speech action, but the action is built from that
    // callback's launcher. lateinit lets the callback capture the variable before it is assigned
    // below.
    lateinit var speechAction: HealthTextInputSpeechAction
    val microphonePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && startListeningAfterPermission.value) speechAction()
        if (!granted) draftNotice.value = "برای استفاده از میکروفون، دسترسی صدا را فعال کنید."
        startListeningAfterPermission.value = false
    }
    // Rebuilt on every composition with the current launchers, states and speech locale, before
    // any button can call it.
    speechAction = HealthTextInputSpeechAction(
        context, microphonePermissionLauncher, isListening, scope, draftNotice, speechLauncher, language.speechLocaleTag, startListeningAfterPermission,
    )
    val remove = healthHubCopy(language, "حذف", "Delete", "Löschen", "حذف")
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { HealthDetailBack(onBack) }
        notice?.let {
            item {
                Column {
                    HealthRecordNotice(it)
                    TextButton(onClick = onClearNotice) { Text(healthHubCopy(language, "بستن", "Dismiss", "Schließen", "إغلاق")) }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                HealthEntryField(sourceText.value, { sourceText.value = it }, healthHubCopy(language, "متن اندازه‌گیری", "Measurement text", "Messwert als Text", "نص القياس"), "health-text", false)
                OutlinedButton(onClick = HealthTextInputParseAction(sourceText, draftNotice, draft, editing)) {
                    Text(healthHubCopy(language, "خواندن مقادیر", "Read values", "Werte lesen", "قراءة القيم"))
                }
                // Disabled while recognition is running; the result callback clears isListening
                // again.
                OutlinedButton(onClick = speechAction, enabled = !isListening.value) {
                    Text(healthHubCopy(language, "گفتن با صدا", "Speak", "Sprechen", "تحدث"))
                }
                if (draftNotice.value.isNotEmpty()) Text(draftNotice.value)
            }
        }
        // The editor shows only while a draft exists and editing is true.
        draft.value?.takeIf { editing.value }?.let { current ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each edit stores a copy of the draft with one field changed, which
                    // recomposes the editor and recomputes the validation below.
                    HealthEntryField(current.systolicMmhg, { draft.value = current.copy(systolicMmhg = it) }, healthHubCopy(language, "فشار سیستولیک", "Systolic", "Systolisch", "الانقباضي"), "draft-systolic", true)
                    HealthEntryField(current.diastolicMmhg, { draft.value = current.copy(diastolicMmhg = it) }, healthHubCopy(language, "فشار دیاستولیک", "Diastolic", "Diastolisch", "الانبساطي"), "draft-diastolic", true)
                    HealthEntryField(current.pulseBpm, { draft.value = current.copy(pulseBpm = it) }, healthHubCopy(language, "نبض", "Pulse", "Puls", "النبض"), "draft-pulse", true)
                    HealthEntryField(current.glucoseValue, { draft.value = current.copy(glucoseValue = it) }, healthHubCopy(language, "قند خون", "Glucose", "Blutzucker", "السكر"), "draft-glucose", true)
                    HealthEntryField(current.weightKg, { draft.value = current.copy(weightKg = it) }, healthHubCopy(language, "وزن", "Weight", "Gewicht", "الوزن"), "draft-weight", true)
                    // Computed again on every recomposition, so the save button turns on or off as
                    // soon as a field changes.
                    val validation = healthDraftValidation(current)
                    // Saving passes only the measurements that parsed, then clears the draft, the
                    // source text and the notice, ready for the next entry.
                    Button(
                        onClick = {
                            onSaveMeasurements(validation.measurements)
                            draft.value = null
                            editing.value = false
                            sourceText.value = ""
                            draftNotice.value = ""
                        },
                        enabled = validation.canSave,
                    ) { Text(healthHubCopy(language, "ذخیره اندازه‌گیری", "Save measurement", "Messung speichern", "حفظ القياس")) }
                }
            }
        }
        // Both lists are shown newest first, by their own timestamp.
        val measurements = log.healthMeasurements.sortedByDescending { it.measuredAtEpochMs }
        // The "measurement-" and "lab-" prefixes keep the keys of the two lists apart in the
        // shared LazyColumn, even if a measurement and a lab result have the same id.
        items(measurements, key = { "measurement-${it.id}" }) { measurement ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(healthMeasurementValue(measurement), fontWeight = FontWeight.Bold)
                    Text(journalDateLabel(measurement.measuredAtEpochMs), style = MaterialTheme.typography.bodySmall)
                }
                TextButton(onClick = { onDeleteMeasurement(measurement.id) }) { Text(remove) }
            }
        }
        val labResults = log.labResults.sortedByDescending { it.testedAtEpochMs }
        items(labResults, key = { "lab-${it.id}" }) { result ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${result.testName} · ${result.value} ${result.unit}", modifier = Modifier.weight(1f))
                TextButton(onClick = { onDeleteLabResult(result.id) }) { Text(remove) }
            }
        }
    }
}

/** The draft's readings as measurements; it can be saved when every filled reading is valid. */
internal fun healthDraftValidation(draft: HealthMeasurementDraft): HealthDraftValidation {
    // Each filled group of fields adds exactly one entry: a measurement, or null when its text
    // does not parse or the constructor throws. Empty groups add nothing.
    val readings = buildList {
        // Blood pressure counts as filled when either number is present, and then both must parse
        // as integers, since toInt on a blank string throws. Pulse is optional and is only parsed
        // when present.
        if (draft.systolicMmhg.isNotBlank() || draft.diastolicMmhg.isNotBlank()) {
            add(runCatching {
                HealthMeasurement(
                    type = HealthMeasurementType.BLOOD_PRESSURE,
                    measuredAtEpochMs = draft.measuredAtEpochMs,
                    systolicMmhg = draft.systolicMmhg.trim().toInt(),
                    diastolicMmhg = draft.diastolicMmhg.trim().toInt(),
                    pulseBpm = draft.pulseBpm.trim().takeIf { it.isNotEmpty() }?.toInt(),
                    source = draft.source,
                )
            }.getOrNull())
        }
        if (draft.glucoseValue.isNotBlank()) {
            add(runCatching {
                HealthMeasurement(
                    type = HealthMeasurementType.BLOOD_GLUCOSE,
                    measuredAtEpochMs = draft.measuredAtEpochMs,
                    glucoseValue = draft.glucoseValue.trim().toDouble(),
                    glucoseUnit = draft.glucoseUnit,
                    glucoseContext = draft.glucoseContext,
                    source = draft.source,
                )
            }.getOrNull())
        }
        if (draft.weightKg.isNotBlank()) {
            add(runCatching {
                HealthMeasurement(
                    type = HealthMeasurementType.WEIGHT,
                    measuredAtEpochMs = draft.measuredAtEpochMs,
                    weightKg = draft.weightKg.trim().toDouble(),
                    source = draft.source,
                )
            }.getOrNull())
        }
    }
    // The draft can be saved only when at least one reading exists and none failed. For example,
    // systolic "120", diastolic empty and weight "80.5" give two entries, one of them null, so
    // canSave is false even though the weight parsed.
    val measurements = readings.filterNotNull()
    return HealthDraftValidation(
        canSave = measurements.isNotEmpty() && measurements.size == readings.size,
        measurements = measurements,
    )
}

/**
 * A row's text, e.g. blood pressure 120/80 with pulse 70 reads as the type label followed by
 * "120/80 mmHg · 70 bpm"; OTHER uses the measurement's own name, value and unit.
 */
private fun healthMeasurementValue(measurement: HealthMeasurement): String = when (measurement.type) {
    HealthMeasurementType.BLOOD_PRESSURE ->
        "${measurement.type.label} ${measurement.systolicMmhg}/${measurement.diastolicMmhg} mmHg" +
            (measurement.pulseBpm?.let { " · $it bpm" } ?: "")
    HealthMeasurementType.BLOOD_GLUCOSE -> "${measurement.type.label} ${measurement.glucoseValue} ${measurement.glucoseUnit.label}"
    HealthMeasurementType.WEIGHT -> "${measurement.type.label} ${measurement.weightKg} kg"
    HealthMeasurementType.OTHER -> "${measurement.customName} ${measurement.customValue} ${measurement.customUnit}"
}

/** Health Connect's state and today's data, as its summary card shows them. */
@Composable
fun ConnectedHealthScreen(
    settings: AppSettings,
    snapshot: HealthConnectSnapshot?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    BackHandler(onBack = onBack)
    // Access needs both the Health Connect switch and at least one enabled feature. With access
    // but no snapshot yet, only the back button shows.
    val hasAccess = settings.healthConnectEnabled && settings.healthConnectEnabledFeatures.isNotEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { HealthDetailBack(onBack) }
        // Without access the card reads nothing from the snapshot; with access it waits for one.
        if (!hasAccess || snapshot != null) {
            item {
                HealthConnectSummaryCard(
                    hasAccess = hasAccess,
                    snapshot = snapshot ?: HealthConnectSnapshot(availability = HealthConnectAvailability.AVAILABLE),
                    language = settings.language,
                    onRefresh = onRefresh,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
        // The last seven days, charted, once there is access and a snapshot.
        if (hasAccess && snapshot != null) {
            item { HealthConnectActivityAnalyticsCard(snapshot, settings.language) }
        }
    }
}
