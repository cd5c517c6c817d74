/*
 * Typed references to shareable records, each holding a string id; because the interface is
 * sealed, the set of variants is closed, so a `when` over them can be exhaustive.
 */
package com.torvalia.app.model

sealed interface ShareableDataRef {
    val id: String

    data class Workout(override val id: String) : ShareableDataRef
    data class Nutrition(override val id: String) : ShareableDataRef
    /**
     * When built with no argument this gets a fixed id, so two such instances compare equal.
     */
    data class FoodWater(override val id: String = "food-water") : ShareableDataRef
    data class Measurement(override val id: String) : ShareableDataRef
    data class NutritionTargets(override val id: String = "nutrition-targets") : ShareableDataRef
    data class Photo(override val id: String) : ShareableDataRef
    data class Cardio(override val id: String) : ShareableDataRef
    data class BodyWeight(override val id: String) : ShareableDataRef
}
