/*
 * Pairs a possibly absent daily target with how it was resolved; the init checks reject
 * inconsistent review flags.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyNutritionTarget

data class NutritionTargetResolution(
    val target: DailyNutritionTarget?,
    val source: NutritionTargetResolutionSource,
    val isBroadRange: Boolean = false,
    val requiresProfessionalReview: Boolean = false,
    val reviewWarning: String? = null,
) {
    init {
        // Requiring review demands a non-blank warning, and the review-required source demands the
        // flag.
        require(!requiresProfessionalReview || !reviewWarning.isNullOrBlank())
        require(
            source != NutritionTargetResolutionSource.PROFESSIONAL_REVIEW_REQUIRED ||
                requiresProfessionalReview,
        )
    }

    val canGeneratePlan: Boolean
        get() = target != null && !requiresProfessionalReview
}
