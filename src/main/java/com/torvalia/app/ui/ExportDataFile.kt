package com.torvalia.app.ui

import android.content.Context

import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.TorvaLiaDataExporter
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutTemplate

import java.io.File

/**
 * Forwards every argument unchanged to TorvaLiaDataExporter.create and returns its File.
 * runDataExport calls this inside Dispatchers.IO, so any other caller should also keep it off the
 * main thread.
 */
internal fun exportDataFile(
    context: Context,
    program: WeeklyProgram,
    history: List<WorkoutHistoryEntry>,
    journal: WellnessJournal,
    foodWaterLog: FoodWaterLog,
    settings: AppSettings,
    fitnessProfile: FitnessProfile?,
    customTemplates: List<WorkoutTemplate>,
    personalHealth: PersonalHealthLog
): File = TorvaLiaDataExporter.create(
    context,
    program,
    history,
    journal,
    foodWaterLog,
    settings,
    fitnessProfile,
    customTemplates,
    personalHealth
)
