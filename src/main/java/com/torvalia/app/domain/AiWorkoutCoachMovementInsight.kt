/*
 * Holds a titled movement insight with its evidence text, where exerciseId may be null.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachMovementInsight(
    val exerciseId: String?,
    val title: String,
    val evidence: String,
)
