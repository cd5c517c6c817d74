/*
 * Function object that passes a complete WeeklyFoodPlan, unchanged, to
 * GymViewModel.saveManualFoodPlan.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WeeklyFoodPlan

internal class SaveManualFoodPlanRef(
    private val viewModel: GymViewModel,
) : (WeeklyFoodPlan) -> Unit {
    override fun invoke(plan: WeeklyFoodPlan) {
        viewModel.saveManualFoodPlan(plan)
    }
}
