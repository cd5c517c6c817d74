/*
 * Holds one planned day: an id, a display label and its meals.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatDay(val dayId: String, val label: String, val meals: List<AiFoodPlannerChatMeal>)
