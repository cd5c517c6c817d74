package com.torvalia.app.data

import com.torvalia.app.domain.LabReportExtraction

/**
 * Suspending lab report extraction from a list of image strings.
 */
interface AiLabReportClient {
    /**
     * Extracts lab report values from the given images.
     */
    suspend fun extract(images: List<String>): LabReportExtraction

    fun isConfigured(): Boolean
}
