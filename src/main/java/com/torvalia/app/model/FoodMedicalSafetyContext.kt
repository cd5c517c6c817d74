/*
 * Carries blocked food IDs, blocked safety flags and a professional-review switch.
 */
package com.torvalia.app.model

data class FoodMedicalSafetyContext(
    val blockedFoodIds: Set<String> = emptySet(),
    val blockedSafetyFlags: Set<String> = emptySet(),
    val requiresProfessionalReview: Boolean = false,
) {
    init {
        // Allows at most 100 IDs, each passing isSafeId; otherwise require throws
        // IllegalArgumentException.
        require(blockedFoodIds.size <= 100 && blockedFoodIds.all(::isSafeId))
        require(blockedSafetyFlags.size <= 40 && blockedSafetyFlags.all(::isSafeTag))
    }
}
