/*
 * Bundles a message, the prior history and a FitnessProfile with optional plan, nutrition, date
 * and draft context.
 */
package com.torvalia.app.data

import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.WeeklyFoodPlan
import org.json.JSONObject

/**
 * Each omitted JSONObject default is built anew for that construction, so instances don't share
 * one mutable object.
 */
data class AiFoodPlannerChatRequest(
    val message: String,
    val history: List<AiFoodPlannerChatHistoryMessage>,
    val profile: FitnessProfile,
    val currentPlan: WeeklyFoodPlan? = null,
    val foodToday: JSONObject = JSONObject(),
    val nutritionTargets: JSONObject? = null,
    val planningContext: JSONObject = JSONObject(),
    val currentDateContext: AiCurrentDateContext? = null,
    val draftPlan: AiFoodPlannerChatPlan? = null
)
