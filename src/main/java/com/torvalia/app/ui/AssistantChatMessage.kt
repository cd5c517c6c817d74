/*
 * Holds one chat message with the assistant as an immutable value. It carries the text plus
 * optional suggestions, proposals, warnings and a trace, along with flags for saved suggestions
 * and an applied routine draft.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AiAssistantFoodSuggestion
import com.torvalia.app.data.AiAssistantOrchestrationTrace
import com.torvalia.app.data.AiAssistantProposal
import com.torvalia.app.data.AiAssistantRoutineDraft
import com.torvalia.app.domain.AiExerciseAlternative
import java.util.UUID

/**
 * Only role and text are required, and every other field defaults to empty, zero, false or null. A
 * new random UUID is drawn whenever no id is passed, but copy() keeps the existing one. Because
 * equality includes the id, two messages with identical text are not equal.
 */
data class AssistantChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: AssistantChatRole,
    val text: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0,
    val imageCount: Int = 0,
    val suggestedFoods: List<AiAssistantFoodSuggestion> = emptyList(),
    val suggestedWaterMilliliters: List<Int> = emptyList(),
    val savedSuggestions: Boolean = false,
    val routineDraft: AiAssistantRoutineDraft? = null,
    val appliedRoutineDraft: Boolean = false,
    val proposals: List<AiAssistantProposal> = emptyList(),
    val orchestrationTrace: AiAssistantOrchestrationTrace? = null,
    val localHealthAction: LocalHealthActionUi? = null,
)
