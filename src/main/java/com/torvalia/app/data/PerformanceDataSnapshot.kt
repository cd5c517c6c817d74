/*
 * Bundles a weekly program, workout history and optional calorie entries with their source and a
 * freshness window that is checked on construction.
 */
package com.torvalia.app.data

import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutHistoryEntry

data class PerformanceDataSnapshot(
    val program: WeeklyProgram,
    val history: List<WorkoutHistoryEntry>,
    val source: PerformanceDataSource,
    val dataAsOfEpochMs: Long,
    val freshUntilEpochMs: Long,
    val calorieEntries: List<PerformanceCalorieEntry> = emptyList(),
) {
    init {
        require(dataAsOfEpochMs > 0L) { "dataAsOfEpochMs must be positive" }
        require(freshUntilEpochMs >= dataAsOfEpochMs) {
            "freshUntilEpochMs cannot precede dataAsOfEpochMs"
        }
    }

    /**
     * The freshness end is inclusive: with freshUntilEpochMs 5000, a call at 5000 returns true and
     * one at 5001 returns false.
     */
    fun isFreshAt(nowEpochMs: Long): Boolean = nowEpochMs <= freshUntilEpochMs
}
