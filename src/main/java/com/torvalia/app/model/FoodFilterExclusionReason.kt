/*
 * Reasons a food can be filtered out; results map each excluded food id to a set of these.
 */
package com.torvalia.app.model

enum class FoodFilterExclusionReason {
    ALLERGY,
    DIETARY_STYLE,
    DISLIKED_FOOD,
    RELIGIOUS_RESTRICTION,
    BUDGET,
    PREPARATION_TIME,
    UNAVAILABLE_INGREDIENT,
    MEAL_INCOMPATIBLE,
    MEDICAL_SAFETY,
    PROFESSIONAL_REVIEW_REQUIRED
}
