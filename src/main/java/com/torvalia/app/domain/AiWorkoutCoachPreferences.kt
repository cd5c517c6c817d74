/*
 * Holds coach settings, defaulting to voice guidance off, easy practice flow on and normal speech
 * speed.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachPreferences(
    val responseLanguage: String = "fa",
    val voiceGuidanceEnabled: Boolean = false,
    val easyPracticeFlowEnabled: Boolean = true,
    val speechSpeed: String = "normal",
)
