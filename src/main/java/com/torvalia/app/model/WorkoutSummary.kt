/*
 * Summarises one workout day by deriving set counts, external load volume and a next-session
 * message from the planned routine and the logged sets.
 */
package com.torvalia.app.model

/** Compact workout-day outcome. */
data class WorkoutSummary(
    val routine: List<RoutineItem>,
    val completedReps: Int,
    val durationMs: Long,
    val workoutDay: WorkoutDay? = null,
    val loggedSets: List<LoggedSet> = emptyList(),
    val formCueCount: Int = 0,
    val trackingInterruptionCount: Int = 0,
    val waterMillilitersToday: Int = 0,
    val proteinGramsToday: Double = 0.0,
    val previousSession: WorkoutHistoryEntry? = null
) {
    /**
     * Construction throws IllegalArgumentException if either count is negative.
     */
    init {
        require(formCueCount >= 0)
        require(trackingInterruptionCount >= 0)
    }

    // Falls back to the planned total when no sets were logged.
    val completedSets: Int
        get() = loggedSets.size.takeIf { it > 0 } ?: routine.sumOf(RoutineItem::sets)

    val plannedSets: Int get() = routine.sumOf(RoutineItem::sets)
    val externalLoadVolumeKg: Double get() = loggedSets.sumOf(LoggedSet::externalLoadVolumeKg)
    /**
     * With 12 planned and 9 logged this is 3. With none logged, completedSets equals the plan, so
     * it is 0. With 14 logged it clamps to 0.
     */
    val skippedSets: Int get() = (plannedSets - completedSets).coerceAtLeast(0)
    /**
     * Any skipped set selects the first message.
     */
    val conservativeNextSessionSuggestion: String
        get() = if (skippedSets > 0) "جلسهٔ بعد بخش ناتمام را با فشار راحت تکرار کنید؛ وزن را خودکار اضافه نکنید." else "جلسهٔ بعد برنامه را محتاطانه تکرار کنید و فقط پس از بررسی خودتان وزن را تغییر دهید."
}
