/*
 * Pairs a muscle id with failure messages; it passes only when the list is empty.
 */
package com.torvalia.app.model

data class MuscleContentQualityReport(
    val muscleId: String,
    val failures: List<String>
) {
    val passed: Boolean get() = failures.isEmpty()
}
