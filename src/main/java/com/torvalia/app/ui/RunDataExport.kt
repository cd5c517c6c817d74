/*
 * Builds the data export file on the IO dispatcher, then hands the file to shareDataExport and
 * sets a confirmation message on success, or sets an error message on failure. The isExporting
 * flag is cleared after the attempt ends, whatever the outcome, before either result branch runs.
 * The caller supplies every data snapshot and both state holders.
 */
package com.torvalia.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvalia.app.data.AppSettings
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutTemplate

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runDataExport(
    context: Context,
    program: WeeklyProgram,
    history: List<WorkoutHistoryEntry>,
    journal: WellnessJournal,
    foodWaterLog: FoodWaterLog,
    settings: AppSettings,
    fitnessProfile: FitnessProfile?,
    customTemplates: List<WorkoutTemplate>,
    personalHealth: PersonalHealthLog,
    isExporting: MutableState<Boolean>,
    actionMessage: MutableState<String>
) {
    // runCatching turns any Throwable from building the file into a failed result; only
    // cancellation is rethrown to the caller below.
    val result = runCatching {
        withContext(Dispatchers.IO) {
            exportDataFile(
                context = context,
                program = program,
                history = history,
                journal = journal,
                foodWaterLog = foodWaterLog,
                settings = settings,
                fitnessProfile = fitnessProfile,
                customTemplates = customTemplates,
                personalHealth = personalHealth
            )
        }
    }
    // Cleared before the result branches so the flag resets even when shareDataExport throws or
    // cancellation is rethrown below.
    isExporting.value = false
    // Runs back on the caller's dispatcher, because withContext has already returned.
    result.onSuccess { file ->
        shareDataExport(context, file)
        actionMessage.value = "خروجی JSON آماده شد. پیش از اشتراک‌گذاری، مقصد را بررسی کنید."
    }
    result.onFailure {
        // Rethrowing lets coroutine cancellation propagate instead of being shown as an export
        // error.
        if (it is CancellationException) throw it
        actionMessage.value = "ساخت خروجی انجام نشد. دوباره تلاش کنید."
    }
}
