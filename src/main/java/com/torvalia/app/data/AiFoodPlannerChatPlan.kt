/*
 * Groups a headline, rationale lines and days, with supplements defaulting to an empty list.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatPlan(val headline: String, val rationale: List<String>, val days: List<AiFoodPlannerChatDay>, val supplements: List<AiFoodPlannerChatSupplement> = emptyList())
