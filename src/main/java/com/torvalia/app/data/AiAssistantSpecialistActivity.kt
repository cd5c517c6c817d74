/*
 * Immutable record of one specialist agent's task: its status, summaries, the data and tools
 * involved, warnings and duration.
 */
package com.torvalia.app.data

data class AiAssistantSpecialistActivity(
    val agentId: String,
    val specialistName: String,
    val status: String,
    val taskSummary: String,
    val requestedData: List<String> = emptyList(),
    val dataUsed: List<String> = emptyList(),
    val toolsUsed: List<String> = emptyList(),
    val resultSummary: String = "",
    val warnings: List<String> = emptyList(),
    val failureReason: String? = null,
    val durationMs: Long = 0L,
)
