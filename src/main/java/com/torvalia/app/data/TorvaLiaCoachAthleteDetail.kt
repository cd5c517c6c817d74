/*
 * Bundles one coach athlete with routine and workout JSON, either of which may be null.
 */
package com.torvalia.app.data

import org.json.JSONObject

data class TorvaLiaCoachAthleteDetail(
    val athlete: TorvaLiaCoachAthlete,
    val routine: JSONObject?,
    val workoutData: JSONObject?,
)
