package com.torvalia.app.model

/**
 * On-device rule-based output. A slot that could not be filled cleanly
 * may still have a meal, but its error is set in [errors].
 */
data class LocalFoodPlanResult(
    val dayType: WorkoutDayType,
    val meals: Map<MealTimeSlot, PortionedMeal>,
    val validation: DailyFoodPlanValidation,
    val errors: Map<MealTimeSlot, String> = emptyMap(),
    val blockedByProfessionalReview: Boolean = false,
) {
    /** True only when there are no errors and every meal slot has a meal. */
    val isComplete: Boolean
        get() = errors.isEmpty() && meals.keys == MealTimeSlot.entries.toSet()
}
