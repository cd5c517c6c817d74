/*
 * Holds the profile answers gathered during onboarding as one immutable value; every field
 * defaults to null or empty, so a draft with no answers, or only some, can be built, and further
 * answers can be added with the data class copy.
 */
package com.torvalia.app.data

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.CurrentTrainingStatus
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.ProfileLimitation
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay

/**
 * Null scalars stand for unanswered fields, while the sets and list default to empty rather than
 * null, so an unanswered multi-select cannot be told apart from an empty selection.
 */
data class ProfileOnboardingDraft(
    val displayName: String? = null,
    val gender: ProfileGender? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val goal: FitnessGoal? = null,
    val experience: TrainingExperience? = null,
    val currentTrainingStatus: CurrentTrainingStatus? = null,
    val trainingDays: Set<WorkoutDay> = emptySet(),
    val equipment: Set<AvailableEquipment> = emptySet(),
    val customEquipment: List<String> = emptyList(),
    val targetWeightKg: Double? = null,
    val optionalLimitations: String? = null,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: FitnessGoal? = null,
    val structuredLimitations: Set<ProfileLimitation> = emptySet()
)
