/*
 * Inputs for one food filtering pass, each with a default.
 */
package com.torvalia.app.model

data class FoodFilterRequest(
    val preference: FoodPreference = FoodPreference(),
    val mealSlot: MealTimeSlot? = null,
    val availableFoodIds: Set<String>? = null,
    val medicalSafety: FoodMedicalSafetyContext = FoodMedicalSafetyContext()
) {
    init {
        // A null set skips the check; otherwise at most 500 ids, each passing isSafeId, or
        // construction throws IllegalArgumentException.
        require(availableFoodIds == null || (availableFoodIds.size <= 500 && availableFoodIds.all(::isSafeId)))
    }
}
