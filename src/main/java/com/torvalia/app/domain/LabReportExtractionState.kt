/*
 * Closed set of extraction states, so a when over it can be exhaustive; only Ready carries a
 * result and only Failed carries a message.
 */
package com.torvalia.app.domain

sealed interface LabReportExtractionState {
    data object Idle : LabReportExtractionState
    data object Loading : LabReportExtractionState
    data object Unavailable : LabReportExtractionState
    data class Ready(val extraction: LabReportExtraction) : LabReportExtractionState
    data class Failed(val message: String) : LabReportExtractionState
}
