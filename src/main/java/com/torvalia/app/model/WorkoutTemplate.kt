package com.torvalia.app.model

import java.util.UUID

/** A reusable weekday workout plan. */
data class WorkoutTemplate(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val routine: List<RoutineItem>,
    val scheduledDays: Set<WorkoutDay> = emptySet(),
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
