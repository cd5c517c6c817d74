/*
 * Persists a prepared demo data set through the GymViewModel's stores, and keeps any fitness
 * profile the user already has.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry

internal fun GymViewModel.applySeededDemoData(
    demoHistory: List<WorkoutHistoryEntry>,
    updatedJournal: WellnessJournal,
    updatedFoodWater: FoodWaterLog,
    current: GymUiState,
    demoProfile: FitnessProfile,
) {
    // Sorting by start time first means the history store receives entries oldest first.
    demoHistory.sortedBy { it.startedAtEpochMs }.forEach(historyStore::append)
    wellnessStore.save(updatedJournal)
    foodWaterStore.save(updatedFoodWater)
    if (current.fitnessProfile == null) {
        fitnessProfileStore.save(demoProfile)
    }
}
