/*
 * Holds the assistant's context as raw JSON strings with empty-object or empty-array defaults,
 * which toPromptJson parses into one prompt object.
 */
package com.torvalia.app.data

internal data class AiAssistantToolContext(
    val profileJson: String? = null,
    val todayPlansJson: Map<String, String> = emptyMap(),
    val recentWorkoutsJson: String = "[]",
    val progressJson: String = "{}",
    val foodTodayJson: String = "{}",
    val exerciseDetailsJson: Map<String, String> = emptyMap(),
    val settingsJson: String = "{}",
    val journalJson: String = "{}",
    val healthConnectJson: String? = null
)
