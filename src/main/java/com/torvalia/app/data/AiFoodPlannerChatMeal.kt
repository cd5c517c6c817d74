/*
 * Describes one meal by slot, name and portion, with notes defaulting to an empty string.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatMeal(val slot: String, val name: String, val portion: String, val notes: String = "")
