/*
 * Hands the selected strings to aiLabReportClient for lab report extraction and suspends until it
 * returns.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.LabReportExtraction

suspend fun GymViewModel.extractLabReport(selected: List<String>): LabReportExtraction =
    aiLabReportClient.extract(selected)
