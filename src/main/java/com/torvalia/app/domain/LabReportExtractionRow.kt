/*
 * One extracted lab result: value, unit and range as strings, plus an integer confidence percent.
 */
package com.torvalia.app.domain

data class LabReportExtractionRow(
    val testName: String,
    val value: String,
    val unit: String,
    val referenceRange: String,
    val testedAtEpochMs: Long,
    val confidencePercent: Int,
)
