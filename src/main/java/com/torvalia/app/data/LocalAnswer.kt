/*
 * Holds one local answer for an intent, along with optional context keys, entities and
 * clarification questions; construction rejects blank ids, blank text and any blank entry in these
 * collections.
 */
package com.torvalia.app.data

data class LocalAnswer(
    val answerId: String,
    val intentId: String,
    val answerText: String,
    val safetyClass: LocalAiSafetyClass = LocalAiSafetyClass.SAFE_INFORMATIONAL,
    val requiredContextKeys: Set<String> = emptySet(),
    val clarificationQuestionIds: List<String> = emptyList(),
    val requiresCalculation: Boolean = false,
    val enabled: Boolean = true,
    val requiredEntities: Set<String> = emptySet(),
    val clarificationQuestions: List<String> = emptyList(),
) {
    /**
     * False when disabled or when the safety class's requiresServer flag is set, so enabled = true
     * with requiresServer = true still yields false.
     */
    val eligibleForLocalAnswer: Boolean get() = enabled && !safetyClass.requiresServer

    /**
     * A failed require throws IllegalArgumentException, so an invalid answer is never built; empty
     * collections pass because all() is true on empty input.
     */
    init {
        require(answerId.isNotBlank()) { "answerId must not be blank" }
        require(intentId.isNotBlank()) { "intentId must not be blank" }
        require(answerText.isNotBlank()) { "answerText must not be blank" }
        require(requiredContextKeys.all { it.isNotBlank() }) { "requiredContextKeys must not contain blank values" }
        require(clarificationQuestionIds.all { it.isNotBlank() }) { "clarificationQuestionIds must not contain blank values" }
        require(requiredEntities.all { it.isNotBlank() }) { "requiredEntities must not contain blank values" }
        require(clarificationQuestions.all { it.isNotBlank() }) { "clarificationQuestions must not contain blank values" }
    }
}
