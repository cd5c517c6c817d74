/*
 * Outcome of a filtering pass whose constructor rejects inconsistent eligible and excluded data.
 */
package com.torvalia.app.model

data class FoodFilterResult(
    val eligibleFoods: List<LocalFood>,
    val excludedReasons: Map<String, Set<FoodFilterExclusionReason>>,
    val blockedByProfessionalReview: Boolean
) {
    init {
        // Eligible food ids must be unique.
        require(eligibleFoods.map(LocalFood::id).distinct().size == eligibleFoods.size)
        // No id may be both eligible and excluded.
        require(excludedReasons.keys.none { excluded -> eligibleFoods.any { it.id == excluded } })
        // Each excluded id needs at least one reason, so an empty set throws.
        require(excludedReasons.values.all(Set<FoodFilterExclusionReason>::isNotEmpty))
    }
}
