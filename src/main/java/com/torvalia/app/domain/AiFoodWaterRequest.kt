/*
 * Defines the versioned request payload of one day of totals plus a recent-day series, and
 * serializes it with nested day objects.
 */
package com.torvalia.app.domain

import org.json.JSONArray
import org.json.JSONObject

data class AiFoodWaterRequest(
    val schemaVersion: Int = SCHEMA_VERSION,
    val profileGoal: String?,
    val profileExperience: String? = null,
    val today: AiFoodWaterDay,
    val recentDays: List<AiFoodWaterDay>,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("schema_version", schemaVersion)
        .put("profile_goal", profileGoal ?: JSONObject.NULL)
        .put("profile_experience", profileExperience ?: JSONObject.NULL)
        .put("today", today.toJson())
        .put("recent_days", JSONArray().apply { recentDays.forEach { put(it.toJson()) } })

    companion object {
        const val SCHEMA_VERSION = 1
    }
}
