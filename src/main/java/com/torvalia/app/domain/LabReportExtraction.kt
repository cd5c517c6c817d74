/*
 * Extracted lab rows plus a required disclaimer; warnings default to an empty list.
 */
package com.torvalia.app.domain

data class LabReportExtraction(
    val rows: List<LabReportExtractionRow>,
    val warnings: List<String> = emptyList(),
    val disclaimer: String,
)
