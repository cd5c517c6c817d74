/*
 * Serializes a weekly review request into one JSON object tagged with a schema version, with each
 * nested part supplying its own toJson.
 */
package com.torvalia.app.domain

import org.json.JSONObject

data class AiWeeklyReviewRequest(
    val schemaVersion: Int = SCHEMA_VERSION,
    val profile: AiWeeklyReviewProfile?,
    val currentWeek: AiWeeklyReviewWeek,
    val previousWeek: AiWeeklyReviewWeek?,
    val healthConnect: AiHealthConnectContext? = null
) {
    fun toJson(): JSONObject {
        return JSONObject()
            .put("schema_version", schemaVersion)
            .put("profile", profile?.toJson() ?: JSONObject.NULL)
            .put("current_week", currentWeek.toJson())
            .put("previous_week", previousWeek?.toJson() ?: JSONObject.NULL)
            .put("health_connect", healthConnect?.toJson() ?: JSONObject.NULL)
    }

    companion object {
        const val SCHEMA_VERSION = 1
    }
}
