package com.torvalia.app.model

/**
 * [value] is 0..100. [reasons] holds at most 5 non-blank strings of up
 * to 160 characters each.
 */
data class MealFitScore(
    val value: Int,
    val reasons: List<String> = emptyList(),
) {
    /**
     * An empty reasons list passes; any violation throws IllegalArgumentException at construction.
     */
    init {
        require(value in 0..100)
        require(reasons.size <= 5)
        require(reasons.all { it.isNotBlank() && it.length <= 160 })
    }
}
