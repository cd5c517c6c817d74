package com.torvalia.app.data

import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.WeeklyProgram

data class AssignedCoachRoutine(
    val title: String,
    val notes: String,
    val updatedAtEpochMs: Long,
    val nutrition: CoachNutritionPlan?,
    val meals: List<PlannedMeal>,
    val supplements: List<PlannedSupplement>,
    val program: WeeklyProgram,
)
