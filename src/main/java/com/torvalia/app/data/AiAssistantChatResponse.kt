/*
 * Holds one assistant reply. Only the summary is required; every other field defaults to empty or
 * null, so a reply can carry any mix of advice, suggestions, a routine draft and proposals.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiExerciseAlternative

/**
 * Confidence reads 0.0 whenever it was not supplied.
 */
data class AiAssistantChatResponse(
    val summary: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0,
    val suggestedFoods: List<AiAssistantFoodSuggestion> = emptyList(),
    val suggestedWaterMilliliters: List<Int> = emptyList(),
    val routineDraft: AiAssistantRoutineDraft? = null,
    val proposals: List<AiAssistantProposal> = emptyList(),
    val orchestrationTrace: AiAssistantOrchestrationTrace? = null
)
