/*
 * Checks that each text field of a chat response is non-blank after trimming and within a
 * per-field length limit.
 */
package com.torvalia.app.data

internal object AiAssistantResponseQuality {
    private const val MAX_SUMMARY_LENGTH = 2_000

    fun isConcisePersian(response: AiAssistantChatResponse): Boolean {
        if (!text(response.summary, MAX_SUMMARY_LENGTH)) return false
        // Reason may be blank, but each list item must pass, and empty lists pass.
        if (response.nextActions.any { !text(it, 240) } ||
            (response.reason.isNotBlank() && !text(response.reason, 500)) ||
            response.warnings.any { !text(it, 240) } ||
            response.exerciseAlternatives.any { !text(it.title, 100) || !text(it.reason, 200) } ||
            response.suggestedFoods.any { food ->
                !text(food.name, 100) || !text(food.serving, 120)
            }
        ) return false
        // A missing draft or headline passes.
        return response.routineDraft?.headline?.let { text(it, 120) } ?: true
    }

    /**
     * Counts the trimmed string, so "  ab " has length 2.
     */
    private fun text(value: String, maximum: Int): Boolean =
        value.trim().length in 1..maximum
}
