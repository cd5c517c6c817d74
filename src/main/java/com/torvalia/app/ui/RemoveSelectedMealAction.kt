/*
 * Wraps removal of the selected meal as a no-argument callback that can be passed wherever a () ->
 * Unit is expected; calling it forwards the stored key and editor states to removeSelectedMeal.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.PlannedMeal

// Callback that removes the selected meal from the draft and clears the editor fields.
internal class RemoveSelectedMealAction(
    private val selectedKey: String,
    private val draftMeals: MutableState<Map<String, PlannedMeal>>,
    private val name: MutableState<String>,
    private val portion: MutableState<String>,
    private val gramsText: MutableState<String>,
    private val caloriesText: MutableState<String>,
    private val proteinText: MutableState<String>,
    private val carbsText: MutableState<String>,
    private val fatText: MutableState<String>,
    private val selectedFoodId: MutableState<String?>,
    private val errorMessage: MutableState<String?>
) : () -> Unit {

    /**
     * The MutableState holders are passed, not their values, so the callee sees the editor
     * contents at call time; selectedKey is fixed at construction, so a new selection needs a new
     * instance.
     */
    override fun invoke() {
        // Arguments are positional and seven are MutableState<String>, so swapping two of them
        // would still compile yet mix up editor fields.
        removeSelectedMeal(
            selectedKey,
            draftMeals,
            name,
            portion,
            gramsText,
            caloriesText,
            proteinText,
            carbsText,
            fatText,
            selectedFoodId,
            errorMessage
        )
    }
}
