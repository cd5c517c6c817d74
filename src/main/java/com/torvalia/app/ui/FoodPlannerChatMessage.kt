/*
 * One chat entry; unless given, its id is a fresh random UUID string, which copy() keeps.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AiFoodPlannerChatPlan
import java.util.UUID

data class FoodPlannerChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: FoodPlannerChatRole,
    val text: String,
    val phase: String? = null,
    val questions: List<String> = emptyList(),
    val plan: AiFoodPlannerChatPlan? = null,
)
