/*
 * Enumerates where a resolved daily nutrition target came from.
 */
package com.torvalia.app.domain

enum class NutritionTargetResolutionSource {
    CONFIRMED_USER_TARGETS,
    PROFILE_WELLNESS_ESTIMATE,
    SAFE_BROAD_RANGE,
    PROFESSIONAL_REVIEW_REQUIRED,
}
