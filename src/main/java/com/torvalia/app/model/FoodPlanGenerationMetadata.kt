/*
 * Records how a food plan was generated and rejects bad values at construction with
 * IllegalArgumentException. The last four properties default to the style's id, the input
 * fingerprint and the daily targets, so callers that omit them still pass the checks.
 */
package com.torvalia.app.model

data class FoodPlanGenerationMetadata(
    val generatorVersion: String,
    val generatedAtEpochMs: Long,
    val style: FoodPlanStyle,
    val inputFingerprint: String,
    val dayTypes: Map<String, WorkoutDayType>,
    val dailyTargets: Map<String, DailyNutritionTarget>,
    val styleId: String = style.stableId,
    val workoutPlanFingerprint: String = inputFingerprint,
    val catalogVersion: String = "unknown",
    val nutritionTargetSnapshot: Map<String, DailyNutritionTarget> = dailyTargets,
) {
    init {
        require(generatorVersion.isNotBlank() && generatorVersion.length <= 30)
        require(generatedAtEpochMs > 0)
        require(inputFingerprint.isNotBlank() && inputFingerprint.length <= 200)
        // An explicit styleId must equal style.stableId, so it can never name a different style.
        require(isSafeId(styleId) && styleId == style.stableId)
        require(workoutPlanFingerprint.isNotBlank() && workoutPlanFingerprint.length <= 200)
        require(catalogVersion.isNotBlank() && catalogVersion.length <= 80)
        // Each of the three day maps must hold one to seven entries, all keyed by safe day ids.
        require(dayTypes.isNotEmpty() && dayTypes.size <= 7)
        require(dayTypes.keys.all { isSafeDayId(it) })
        require(dailyTargets.isNotEmpty() && dailyTargets.size <= 7)
        require(dailyTargets.keys.all { isSafeDayId(it) })
        require(nutritionTargetSnapshot.isNotEmpty() && nutritionTargetSnapshot.size <= 7)
        require(nutritionTargetSnapshot.keys.all { isSafeDayId(it) })
    }
}
