/*
 * Groups a food plan style with its description, preference and rules in one data class.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodPlanStyleRules
import com.torvalia.app.model.FoodPreference

data class FreeFoodPlanStyle(
    val style: FoodPlanStyle,
    val description: String,
    val preference: FoodPreference,
    val rules: FoodPlanStyleRules,
)
