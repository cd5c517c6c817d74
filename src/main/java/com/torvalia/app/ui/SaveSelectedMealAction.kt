/*
 * Packages saving the meal being edited for one day and slot as a () -> Unit callback; the
 * selection, current meal and score are fixed when it is built, while the editor fields and draft
 * are shared MutableState holders passed to saveSelectedMeal.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.MealFitScore
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.WorkoutDay

// Callback that stores the edited meal of the selected day and slot in the draft.
internal class SaveSelectedMealAction(
    private val selectedKey: String,
    private val selectedDay: WorkoutDay,
    private val selectedSlot: MealTimeSlot,
    private val currentMeal: PlannedMeal?,
    private val selectedScore: MealFitScore,
    private val name: MutableState<String>,
    private val portion: MutableState<String>,
    private val selectedFoodId: MutableState<String?>,
    private val gramsText: MutableState<String>,
    private val caloriesText: MutableState<String>,
    private val proteinText: MutableState<String>,
    private val carbsText: MutableState<String>,
    private val fatText: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val draftMeals: MutableState<Map<String, PlannedMeal>>
) : () -> Unit {

    /**
     * Each call forwards the same fixed selection, so changing day, slot or meal needs a new
     * instance.
     */
    override fun invoke() {
        // Arguments are positional and seven are MutableState<String>, so a reordering here would
        // still compile yet feed one editor field into another.
        saveSelectedMeal(
            selectedKey,
            selectedDay,
            selectedSlot,
            currentMeal,
            selectedScore,
            name,
            portion,
            selectedFoodId,
            gramsText,
            caloriesText,
            proteinText,
            carbsText,
            fatText,
            errorMessage,
            draftMeals
        )
    }
}
