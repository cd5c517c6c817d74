/*
 * Helpers for a health measurement entry screen: they turn typed or spoken text into an editable
 * draft, let the user change a measurement's time, and start speech recognition. All state is held
 * in Compose MutableState objects that the caller owns and passes in, so every change made here
 * shows up in the UI that reads them. The two date-time entry points share one private dialog
 * chain and differ only in which state they update. Speech requests go through one shared function
 * that checks for a listen in progress, then the microphone permission, then whether any
 * recognizer is installed.
 */
package com.torvalia.app.ui

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.HealthMeasurementTextParser
import com.torvalia.app.model.HealthMeasurementDraft
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar

/**
 * Parses the typed or spoken text into an editable draft. Blank text leaves the draft as it is;
 * a draft with no reading found is still opened, so the values can be typed in.
 */
internal fun healthTextInputParseDraft(
    sourceText: MutableState<String>,
    notice: MutableState<String>,
    draft: MutableState<HealthMeasurementDraft?>,
    editing: MutableState<Boolean>,
) {
    // isBlank also catches whitespace-only text, so "   " shows this prompt and leaves any earlier
    // draft and the editing flag untouched.
    if (sourceText.value.isBlank()) {
        notice.value = "ابتدا متن اندازه‌گیری را بنویسید یا بگویید."
        return
    }
    val parsed = HealthMeasurementTextParser.parse(sourceText.value)
    draft.value = parsed
    // Editing is switched on even when nothing was parsed, so the user can fill the empty fields
    // by hand.
    editing.value = true
    // Only these five fields are checked: if any one has a value, for example just a pulse, the
    // ready notice is shown instead of the not-found one.
    notice.value = if (
        parsed.systolicMmhg.isBlank() && parsed.diastolicMmhg.isBlank() && parsed.pulseBpm.isBlank() &&
        parsed.glucoseValue.isBlank() && parsed.weightKg.isBlank()
    ) {
        "عددی در متن پیدا نشد؛ مقادیر را دستی وارد کنید."
    } else {
        "پیش‌نویس آماده است؛ پیش از ذخیره مقادیر را بررسی کنید."
    }
}

internal fun healthTextInputPickDraftDateTime(
    context: Context,
    draft: MutableState<HealthMeasurementDraft?>,
    notice: MutableState<String>,
) {
    // With no open draft there is nothing to re-time, so no dialog opens.
    val current = draft.value ?: return
    pickHealthDateTime(context, current.measuredAtEpochMs) { picked ->
        draft.value = draft.value?.copy(measuredAtEpochMs = picked)
        notice.value = ""
    }
}

/**
 * The same dialog flow for the measurement dialog; a successful pick clears the validation
 * message.
 */
internal fun healthMeasurementDialogPickDateTime(
    context: Context,
    measuredAtEpochMs: MutableState<Long>,
    validationMessage: MutableState<String?>,
) {
    pickHealthDateTime(context, measuredAtEpochMs.value) { picked ->
        measuredAtEpochMs.value = picked
        validationMessage.value = null
    }
}

/** A date dialog, then a 24-hour time dialog; onPicked gets the chosen minute in the device zone. */
private fun pickHealthDateTime(context: Context, initialEpochMs: Long, onPicked: (Long) -> Unit) {
    // Seeding the calendar from the current time makes both dialogs open on the existing date and
    // time; the same instance is then overwritten with the user's choice.
    val calendar = Calendar.getInstance().apply { timeInMillis = initialEpochMs }
    DatePickerDialog(
        context,
        { _, year, month, day ->
            TimePickerDialog(
                context,
                { _, hour, minute ->
                    calendar.set(year, month, day, hour, minute, 0)
                    // Seconds and milliseconds are zeroed, so a seed of 10:30:45.123 re-picked as
                    // 10:30 gives exactly 10:30:00.000.
                    calendar.set(Calendar.MILLISECOND, 0)
                    // Cancelling either dialog never reaches this line, so the value stays as it
                    // was.
                    onPicked(calendar.timeInMillis)
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
}

/** Speech for the meal description; nothing starts while an estimate is loading. */
internal fun foodEstimateRequestSpeechInput(
    state: AiNutritionEstimateState,
    context: Context,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isListening: MutableState<Boolean>,
    scope: CoroutineScope,
    speechNotice: MutableState<String>,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    speechLocaleTag: String,
    startListeningAfterPermission: MutableState<Boolean>,
) {
    // Returning here ignores the tap completely, without any notice or permission prompt.
    if (state is AiNutritionEstimateState.Loading) return
    healthTextInputRequestSpeechInput(
        context,
        microphonePermissionLauncher,
        isListening,
        scope,
        speechNotice,
        speechLauncher,
        speechLocaleTag,
        startListeningAfterPermission,
    )
}

/**
 * Starts the system recognizer, or asks for the microphone first; startListeningAfterPermission
 * tells the permission callback to start listening after a grant.
 */
@Suppress("UNUSED_PARAMETER")
internal fun healthTextInputRequestSpeechInput(
    context: Context,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isListening: MutableState<Boolean>,
    scope: CoroutineScope,
    notice: MutableState<String>,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    speechLocaleTag: String,
    startListeningAfterPermission: MutableState<Boolean>,
) {
    // A second tap while listening is ignored.
    if (isListening.value) return
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        // The flag is set before the request, so the permission result callback can tell that a
        // listen was asked for.
        startListeningAfterPermission.value = true
        microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLocaleTag)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, speechLocaleTag)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
    // resolveActivity returns null when no app can handle the intent; launching it anyway would
    // fail.
    if (intent.resolveActivity(context.packageManager) == null) {
        notice.value = "تشخیص گفتار روی این گوشی در دسترس نیست."
        return
    }
    // isListening becomes true only after every check passes, so each early return leaves it
    // false.
    isListening.value = true
    notice.value = "در حال شنیدن…"
    speechLauncher.launch(intent)
}
