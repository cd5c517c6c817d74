/*
 * Returns the locally generated first-run food plan for the given style.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.WeeklyFoodPlan

internal fun GymViewModel.localFoodPlanResult(style: FoodPlanStyle): WeeklyFoodPlan {
    return generateLocalFirstRunFoodPlan(style)
}
