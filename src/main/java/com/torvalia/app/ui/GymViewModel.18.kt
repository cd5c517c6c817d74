package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.BodyMeasurementValue
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioActivity
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WaterLogEntry
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GymViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set when sample data is seeded without a saved session.
     */
    private var demoSyncPending = false
    private val historyStore = WorkoutHistoryStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    /**
     * Seeds two weeks of sample records, merges them with the existing journal and
     * food and water log, and then syncs or marks the sync as pending when signed out.
     */
    fun seedDemoData() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Every merge below builds on this snapshot, not on state read later.
            val state = _uiState.value
            val dayMs = 86_400_000L
            val days = 14
            val hourMs = 3_600_000L

            // One history entry per day for the last 14 days. Index runs the other way from
            // daysAgo, so the oldest day (daysAgo 14) gets index 0 and yesterday gets index 13,
            // and the numbers grow toward the present.
            val demoHistory = (1..days).map { daysAgo ->
                val index = days - daysAgo
                // Days are fixed 24-hour offsets from the current instant, not calendar days. Each
                // sample keeps the current time of day and ignores clock changes.
                val completedAt = now - daysAgo * dayMs
                // Duration is index + 32 minutes, so 32 minutes on the oldest day and 45 minutes
                // yesterday.
                val startedAt = completedAt - (index + 32L) * 60_000L
                // Variation cycles 0..5, so baseReps is 8..13 and the squat target is 10..15.
                // Squats always finish two reps short of target. The load runs from 18.0 kg on the
                // oldest day to 31.0 kg yesterday.
                val variation = index % 6
                val baseReps = variation + 8
                val squat = LoggedSet(
                    exerciseId = ExerciseType.SQUAT.stableId,
                    exerciseTitle = ExerciseType.SQUAT.title,
                    setNumber = 1,
                    targetReps = variation + 10,
                    completedReps = baseReps,
                    loadKg = index + 18.0,
                    loadEquipment = LoadEquipment.DUMBBELL,
                    loadScope = LoadScope.TOTAL,
                    repsInReserve = 2,
                    restSeconds = 75,
                    completedAtMillis = completedAt,
                )
                // Push-ups target baseReps and complete one fewer on odd indexes, so index 3
                // targets 11 and completes 10.
                val pushUp = LoggedSet(
                    exerciseId = ExerciseType.PUSH_UP.stableId,
                    exerciseTitle = ExerciseType.PUSH_UP.title,
                    setNumber = 2,
                    targetReps = baseReps,
                    completedReps = baseReps - index % 2,
                    repsInReserve = 1,
                    restSeconds = 60,
                    completedAtMillis = completedAt,
                )
                // Days cycle through WorkoutDay.entries by index. Indexes 0, 5 and 10 are marked
                // incomplete, skippedSets cycles 0..2, and formWarnings cycles 0..3.
                WorkoutHistoryEntry(
                    day = WorkoutDay.entries[index % WorkoutDay.entries.size],
                    startedAtMillis = startedAt,
                    completedAtMillis = completedAt,
                    durationMillis = completedAt - startedAt,
                    totalReps = squat.completedReps + pushUp.completedReps,
                    sets = listOf(squat, pushUp),
                    completedAllSets = index % 5 != 0,
                    skippedSets = index % 3,
                    formWarnings = index % 4,
                )
            }

            // Weights fall on daysAgo 1, 3, ..., 13, giving seven entries. Here mapIndexed counts
            // from the newest entry, so yesterday is 82.0 kg and daysAgo 13 (index 6) is 82.0 - 6
            // * 0.35 = 79.9 kg.
            val demoWeights = (1..days step 2).mapIndexed { index, daysAgo ->
                BodyWeightEntry(
                    recordedAtMillis = now - daysAgo * dayMs,
                    weightKg = 82.0 - index * 0.35,
                    note = "\u062b\u0628\u062a \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0634\u0645\u0627\u0631\u0647 ${index + 1}",
                )
            }

            // Measurements fall on daysAgo 1, 4, 7, 10 and 13, giving five entries with offset
            // 0..4 from newest to oldest. Waist goes from 94.0 to 94.0 - 0.55 * 4 = 91.8 cm.
            val demoMeasurements = (1..days step 3).mapIndexed { index, daysAgo ->
                val offset = index.toDouble()
                BodyMeasurementEntry(
                    recordedAtMillis = now - daysAgo * dayMs,
                    values = listOf(
                        BodyMeasurementValue(BodyMeasurementType.CHEST, 101.0 - 0.25 * offset),
                        BodyMeasurementValue(BodyMeasurementType.WAIST, 94.0 - 0.55 * offset),
                        BodyMeasurementValue(BodyMeasurementType.HIPS, 104.0 - offset * 0.2),
                    ),
                    note = "\u0627\u0646\u062f\u0627\u0632\u0647\u200c\u06af\u06cc\u0631\u06cc \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Index 0 is yesterday here, unlike the history list. Calories go from 2000 yesterday
            // to 2000 + 13 * 15 = 2195 on the oldest day, each logged 12 hours after that day's
            // offset.
            val demoNutrition = (1..days).mapIndexed { index, daysAgo ->
                NutritionEntry(
                    recordedAtMillis = now - daysAgo * dayMs + 12 * hourMs,
                    calories = index * 15 + 2000,
                    proteinGrams = index + 120.0,
                    carbsGrams = index * 2 + 210.0,
                    fatGrams = 65.0,
                    note = "\u062b\u0628\u062a \u062a\u063a\u0630\u06cc\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Activity cycles through CardioActivity.entries by index. The distance `when` lists
            // every activity, so a new activity needs a branch there. Only the treadmill and
            // outdoor run get a speed.
            val demoCardio = (1..days).mapIndexed { index, daysAgo ->
                val activity = CardioActivity.entries[index % CardioActivity.entries.size]
                val distanceKm = when (activity) {
                    CardioActivity.TREADMILL -> index * 0.08 + 3.8
                    CardioActivity.BICYCLE -> index * 0.3 + 10.0
                    CardioActivity.OUTDOOR_RUN -> index * 0.12 + 4.5
                    CardioActivity.DANCE -> null
                }
                val speedKph = when (activity) {
                    CardioActivity.TREADMILL -> index * 0.1 + 8.2
                    CardioActivity.OUTDOOR_RUN -> index * 0.12 + 8.8
                    else -> null
                }
                // Incline (2.0..5.0) is set only for the treadmill and resistance (5..9) only for
                // the bicycle. Every other activity leaves both null.
                val inclinePercent = if (activity == CardioActivity.TREADMILL) index % 4 + 2.0 else null
                val resistanceLevel = if (activity == CardioActivity.BICYCLE) index % 5 + 5 else null
                // Duration is (index % 5) * 5 + 24, so 24..44 minutes. Index 3 gives 39.
                CardioEntry(
                    recordedAtMillis = now - daysAgo * dayMs + 17 * hourMs,
                    activity = activity,
                    durationMinutes = index % 5 * 5 + 24,
                    distanceKm = distanceKm,
                    speedKph = speedKph,
                    inclinePercent = inclinePercent,
                    resistanceLevel = resistanceLevel,
                    caloriesBurned = index * 12 + 210,
                    note = "\u06a9\u0627\u0631\u062f\u06cc\u0648\u06cc \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Three meals per day at +8, +13 and +19 hours, giving 42 entries. As with history,
            // the oldest day has index 0. The name carries daysAgo, so the same label moves to a
            // different date on a later run.
            val demoFood = (1..days).flatMap { daysAgo ->
                val index = days - daysAgo
                val dayStart = now - daysAgo * dayMs
                val offset = index.toDouble()
                listOf(
                    FoodLogEntry(
                        loggedAtMillis = dayStart + 8 * hourMs,
                        name = "\u0635\u0628\u062d\u0627\u0646\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        portion = "\u06cc\u06a9 \u06a9\u0627\u0633\u0647",
                        calories = index * 5 + 420,
                        proteinGrams = offset * 0.3 + 25.0,
                        carbsGrams = 52.0,
                        fatGrams = 12.0,
                        fiberGrams = 7.0,
                        sugarGrams = 9.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                    FoodLogEntry(
                        loggedAtMillis = dayStart + 13 * hourMs,
                        name = "\u0646\u0627\u0647\u0627\u0631 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        portion = "\u06cc\u06a9 \u0628\u0634\u0642\u0627\u0628",
                        calories = index * 6 + 640,
                        proteinGrams = 0.4 * offset + 42.0,
                        carbsGrams = 72.0,
                        fatGrams = 18.0,
                        fiberGrams = 9.0,
                        sodiumMg = 720.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                    FoodLogEntry(
                        loggedAtMillis = dayStart + 19 * hourMs,
                        name = "\u0634\u0627\u0645 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        portion = "\u06cc\u06a9 \u0648\u0639\u062f\u0647",
                        calories = index * 4 + 510,
                        proteinGrams = offset * 0.2 + 32.0,
                        carbsGrams = 46.0,
                        fatGrams = 17.0,
                        fiberGrams = 6.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                )
            }

            // Two entries per day, 900 ml and 1050 ml, giving 1950 ml per day and 28 entries.
            val demoWater = (1..days).flatMap { daysAgo ->
                val dayStart = now - daysAgo * dayMs
                listOf(
                    WaterLogEntry(loggedAtMillis = dayStart + 10 * hourMs, amountMl = 900),
                    WaterLogEntry(loggedAtMillis = dayStart + 17 * hourMs, amountMl = 1050),
                )
            }

            // The planned meals and supplements below are used only when the current lists are
            // empty, so a user's own plan is kept.
            val demoMeals = listOf(
                PlannedMeal(
                    timeSlot = MealTimeSlot.BREAKFAST,
                    name = "\u062c\u0648 \u062f\u0648\u0633\u0631 \u0648 \u0645\u0627\u0633\u062a",
                    portion = "\u06cc\u06a9 \u06a9\u0627\u0633\u0647",
                    portionGrams = 300.0,
                    calories = 420,
                    proteinGrams = 25.0,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    timeSlot = MealTimeSlot.LUNCH,
                    name = "\u0645\u0631\u063a \u0648 \u0628\u0631\u0646\u062c \u0648 \u0633\u0627\u0644\u0627\u062f",
                    portion = "\u06cc\u06a9 \u0628\u0634\u0642\u0627\u0628",
                    portionGrams = 450.0,
                    calories = 680,
                    proteinGrams = 48.0,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    timeSlot = MealTimeSlot.SNACK,
                    name = "\u0645\u0648\u0632 \u0648 \u0634\u06cc\u06a9 \u067e\u0631\u0648\u062a\u0626\u06cc\u0646",
                    portion = "\u06cc\u06a9 \u0648\u0639\u062f\u0647",
                    portionGrams = 280.0,
                    calories = 310,
                    proteinGrams = 30.0,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    timeSlot = MealTimeSlot.DINNER,
                    name = "\u062a\u062e\u0645\u200c\u0645\u0631\u063a \u0648 \u0646\u0627\u0646 \u0633\u0628\u0648\u0633\u200c\u062f\u0627\u0631",
                    portion = "\u062f\u0648 \u062a\u062e\u0645\u200c\u0645\u0631\u063a",
                    portionGrams = 240.0,
                    calories = 390,
                    proteinGrams = 24.0,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
            )

            val demoSupplements = listOf(
                PlannedSupplement(
                    name = "\u067e\u0631\u0648\u062a\u0626\u06cc\u0646 \u0648\u06cc",
                    amount = 30.0,
                    unit = "g",
                    timeOfDay = "08:00",
                    frequency = SupplementFrequency.DAILY,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedSupplement(
                    name = "\u06a9\u0631\u0627\u062a\u06cc\u0646",
                    amount = 5.0,
                    unit = "g",
                    timeOfDay = "14:00",
                    frequency = SupplementFrequency.DAILY,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedSupplement(
                    name = "\u0648\u06cc\u062a\u0627\u0645\u06cc\u0646 D",
                    amount = 1.0,
                    unit = "\u06a9\u067e\u0633\u0648\u0644",
                    timeOfDay = "09:00",
                    frequency = SupplementFrequency.WEEKLY,
                    note = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
            )

            // This profile is saved and shown only when no profile exists yet.
            val demoProfile = FitnessProfile(
                goal = FitnessGoal.MUSCLE_GAIN,
                experience = TrainingExperience.INTERMEDIATE,
                trainingDays = setOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.SATURDAY),
                availableEquipment = setOf(
                    AvailableEquipment.DUMBBELLS,
                    AvailableEquipment.BENCH_OR_MACHINE,
                    AvailableEquipment.BODYWEIGHT,
                ),
                bodyWeightKg = 78.0,
                limitations = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc\u061b \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0648\u0627\u0642\u0639\u06cc \u0646\u06cc\u0633\u062a",
            )

            // Photos are created on Dispatchers.IO so that work stays off the main thread.
            val demoPhotos = withContext(Dispatchers.IO) {
                createDemoProgressPhotos(now, dayMs)
            }

            // New sample records are merged ahead of existing ones, newest first, with each list capped.
            val journal = state.journal.copy(
                bodyWeightEntries = (demoWeights + state.journal.bodyWeightEntries)
                    .sortedByDescending { it.recordedAtMillis }
                    .take(365),
                measurementEntries = (demoMeasurements + state.journal.measurementEntries)
                    .sortedByDescending { it.recordedAtMillis }
                    .take(365),
                nutritionTargets = state.journal.nutritionTargets
                    ?: NutritionTargets(2300, 150.0, 260.0, 70.0, now),
                nutritionEntries = (demoNutrition + state.journal.nutritionEntries)
                    .sortedByDescending { it.recordedAtMillis }
                    .take(365),
                cardioEntries = (demoCardio + state.journal.cardioEntries)
                    .sortedByDescending { it.recordedAtMillis }
                    .take(365),
                progressPhotos = (demoPhotos + state.journal.progressPhotos)
                    .sortedByDescending { it.capturedAtMillis }
                    .take(40),
            )

            // Food and water follow the same rule: merge, newest first, keep 365. Nothing here
            // drops sample entries from an earlier run, so each call adds another set.
            val foodWaterLog = state.foodWaterLog.copy(
                foodEntries = (demoFood + state.foodWaterLog.foodEntries)
                    .sortedByDescending { it.loggedAtMillis }
                    .take(365),
                waterEntries = (demoWater + state.foodWaterLog.waterEntries)
                    .sortedByDescending { it.loggedAtMillis }
                    .take(365),
                plannedMeals = if (state.foodWaterLog.plannedMeals.isEmpty()) {
                    demoMeals
                } else {
                    state.foodWaterLog.plannedMeals
                },
                plannedSupplements = if (state.foodWaterLog.plannedSupplements.isEmpty()) {
                    demoSupplements
                } else {
                    state.foodWaterLog.plannedSupplements
                },
            )

            // History merges with what the store holds, not with the in-memory state. The sample
            // entries are prepended without sorting or capping here.
            withContext(Dispatchers.IO) {
                historyStore.save(demoHistory + historyStore.load())
                saveWellnessJournal(journal)
                saveFoodWaterLog(foodWaterLog)
                // This checks the snapshot taken at launch. The state update below checks the
                // current profile again before falling back to the sample profile.
                if (state.fitnessProfile == null) {
                    saveFitnessProfile(demoProfile)
                }
            }

            // History is reloaded from the store so the screen shows exactly what was saved. The
            // journal and food log come from the snapshot taken when the coroutine started.
            _uiState.update { current ->
                current.copy(
                    history = historyStore.load(),
                    journal = journal,
                    foodWaterLog = foodWaterLog,
                    statusMessage = if (accountClient.getSavedSession() == null) {
                        "\u06f1\u06f4 \u0631\u0648\u0632 \u062f\u0627\u062f\u0647\u0654 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0633\u0627\u062e\u062a\u0647 \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u062f\u06cc\u062f\u0646 \u0622\u0646 \u062f\u0631 \u0633\u0627\u06cc\u062a \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0648\u0631\u0648\u062f \u0648 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u060c \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u062e\u0648\u062f\u06a9\u0627\u0631 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f."
                    } else {
                        "\u06f1\u06f4 \u0631\u0648\u0632 \u062f\u0627\u062f\u0647\u0654 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0633\u0627\u062e\u062a\u0647 \u0634\u062f\u061b \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0628\u0627 \u0633\u0627\u06cc\u062a \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0627\u0633\u062a."
                    },
                    fitnessProfile = current.fitnessProfile ?: demoProfile,
                )
            }

            // Without a signed-in account the sync runs later, once the user logs in.
            if (accountClient.getSavedSession() != null) {
                syncAccountData()
            } else {
                demoSyncPending = true
            }
        }
    }
}
