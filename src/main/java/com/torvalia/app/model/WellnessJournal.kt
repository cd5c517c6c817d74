package com.torvalia.app.model

/** Wellness records. Every list starts empty and the nutrition targets start unset. */
data class WellnessJournal(
    val bodyWeightEntries: List<BodyWeightEntry> = emptyList(),
    val measurementEntries: List<BodyMeasurementEntry> = emptyList(),
    val nutritionTargets: NutritionTargets? = null,
    val nutritionEntries: List<NutritionEntry> = emptyList(),
    val cardioEntries: List<CardioEntry> = emptyList(),
    val progressPhotos: List<ProgressPhoto> = emptyList()
)
