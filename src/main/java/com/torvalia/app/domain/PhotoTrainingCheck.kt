/*
 * Bundles a photo check's summary, region scores, practice routine and disclaimer.
 */
package com.torvalia.app.domain

data class PhotoTrainingCheck(
    val summary: String,
    val regions: List<PhotoBodyRegionScore>,
    val practiceRoutine: List<PhotoPracticeRoutineItem>,
    val disclaimer: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0,
)
