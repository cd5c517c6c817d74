/*
 * Contract that assesses a list of image strings, suspending, plus a configured flag.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.PhotoTrainingCheck

interface PhotoTrainingCheckClient {
    val isConfigured: Boolean
    suspend fun assess(images: List<String>): PhotoTrainingCheck
}
