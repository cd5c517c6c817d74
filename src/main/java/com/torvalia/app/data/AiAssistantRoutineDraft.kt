/*
 * Immutable value that pairs a headline with an ordered list of routine days.
 */
package com.torvalia.app.data

data class AiAssistantRoutineDraft(
    val headline: String,
    val days: List<AiAssistantRoutineDay>,
)
