/*
 * Step-count snapshot with a fixed provider tag; missing steps or sample time become JSON null and
 * are not omitted.
 */
package com.torvalia.app.domain

import org.json.JSONObject

data class AiHealthConnectContext(
    val todaySteps: Long?,
    val sampledAtEpochMs: Long?,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("provider", "google_health_connect")
        .put("today_steps", todaySteps ?: JSONObject.NULL)
        .put("sampled_at_epoch_ms", sampledAtEpochMs ?: JSONObject.NULL)
}
