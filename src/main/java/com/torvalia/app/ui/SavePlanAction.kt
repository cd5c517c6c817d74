/*
 * Packages saving the drafted weekly plan as a () -> Unit callback that forwards its captured
 * inputs to savePlan.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.WeeklyFoodPlan

// Callback that saves the whole drafted weekly plan.
internal class SavePlanAction(
    private val existingPlan: WeeklyFoodPlan,
    private val onSave: (WeeklyFoodPlan) -> Unit,
    private val catalogFoods: List<LocalFood>,
    private val draftMeals: MutableState<Map<String, PlannedMeal>>,
    private val errorMessage: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        // draftMeals and errorMessage go in as state holders, so savePlan reads the latest draft
        // at call time; existingPlan and catalogFoods stay as captured at construction.
        savePlan(
            existingPlan,
            onSave,
            catalogFoods,
            draftMeals,
            errorMessage
        )
    }
}
