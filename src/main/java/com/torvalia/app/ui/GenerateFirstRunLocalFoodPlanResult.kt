/*
 * Produces a first-run weekly food plan for the chosen style by delegating to
 * generateLocalFirstRunFoodPlan.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.WeeklyFoodPlan

private fun GymViewModel.generateFirstRunLocalFoodPlanResult(selectedStyle: FoodPlanStyle): WeeklyFoodPlan {
        return generateLocalFirstRunFoodPlan(selectedStyle)
    }
