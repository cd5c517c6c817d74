package com.torvalia.app.domain

/** Extraction result for one input text. */
data class HealthEventExtraction(
    val sourceText: String,
    val normalizedText: String,
    val normalizedToOriginal: List<Int>,
    val drafts: List<HealthEventDraft>,
    val warnings: List<String> = emptyList(),
)
