/*
 * Forwards four nullable values, calories as Int and protein, carbs and fat as Double, to
 * saveNutritionTargets in the same order, nulls included.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::saveNutritionTargets. */
internal class SaveNutritionTargetsRef(private val receiver: GymViewModel) : (Int?, Double?, Double?, Double?) -> Unit {
    override fun invoke(calories: Int?, protein: Double?, carbs: Double?, fat: Double?) {
        receiver.saveNutritionTargets(calories, protein, carbs, fat)
    }
}
