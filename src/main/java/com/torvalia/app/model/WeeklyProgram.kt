package com.torvalia.app.model

/**
 * A weekly plan. Each workout day maps to its own ordered routine; days without a routine have no entry.
 */
data class WeeklyProgram(
    val routines: Map<WorkoutDay, List<RoutineItem>> = emptyMap()
) {
    fun routineFor(day: WorkoutDay): List<RoutineItem> = routines[day].orEmpty()

    /**
     * An empty routine removes the day's entry, so unscheduled days never map to an empty list.
     */
    fun withRoutine(day: WorkoutDay, routine: List<RoutineItem>): WeeklyProgram =
        copy(routines = if (routine.isEmpty()) routines - day else routines + (day to routine))

    val scheduledDayCount: Int get() = WorkoutDay.entries.count { routineFor(it).isNotEmpty() }
}
