package com.torvalia.app.model

/**
 * Fractional set contribution assigned to one trained muscle.
 */
data class TrainingCredit(val muscle: MuscleGroup, val setCredit: Double) {
    init {
        // Credit must be above zero and at most one set.
        require(setCredit > 0.0 && setCredit <= 1.0)
    }
}
