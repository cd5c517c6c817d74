/*
 * Describes an assistant orchestration trace, where every field has a default (null, an empty
 * specialist list, or false), so a trace can be built from any subset of values.
 */
package com.torvalia.app.data

data class AiAssistantOrchestrationTrace(
    val conversationId: String? = null,
    val turnNumber: Int? = null,
    val remainingTurns: Int? = null,
    val status: String? = null,
    val specialists: List<AiAssistantSpecialistActivity> = emptyList(),
    val finalAgent: String? = null,
    val truncated: Boolean = false
)
