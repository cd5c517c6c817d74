/*
 * Wraps the WeeklyFoodPlan that AiFoodPlanClient.generate returns after parsing.
 */
package com.torvalia.app.data

import com.torvalia.app.model.WeeklyFoodPlan

data class AiFoodPlanResponse(
    val plan: WeeklyFoodPlan
)
