/*
 * Defines a training profile whose constructor rejects out-of-range values, plus helpers that turn
 * an equipment selection into the set used downstream. GYM is exclusive: selecting it drops every
 * other choice, and resolving it expands to every concrete equipment entry. BODYWEIGHT is always
 * filtered out of resolved and normalized sets. Custom equipment names are trimmed, deduplicated
 * and capped so they pass the constructor's checks.
 */
package com.torvalia.app.model

data class FitnessProfile(
    val goal: FitnessGoal,
    val experience: TrainingExperience,
    val currentTrainingStatus: CurrentTrainingStatus? = null,
    val trainingDays: Set<WorkoutDay>,
    val equipment: Set<AvailableEquipment>,
    val targetWeightKg: Double? = null,
    val optionalLimitations: String? = null,
    val customEquipment: List<String> = emptyList(),
    val displayName: String? = null,
    val gender: ProfileGender? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: FitnessGoal? = null,
    val structuredLimitations: Set<ProfileLimitation> = emptySet()
) {
    init {
        // Each require throws IllegalArgumentException, so an invalid profile can never be
        // constructed.
        require(trainingDays.isNotEmpty())
        targetWeightKg?.let { value ->
            require(value.isFinite() && value in 20.0..400.0)
        }
        // A blank limitations text skips the length cap.
        require(optionalLimitations == null || optionalLimitations.isBlank() || optionalLimitations.length <= MAX_LIMITATION_LENGTH)
        require(customEquipment.size <= 12)
        require(customEquipment.all { it.isNotBlank() && it.length <= 60 })
        // The length is measured after trimming, and a blank name is accepted as is.
        require(displayName == null || displayName.isBlank() || displayName.trim().length <= MAX_DISPLAY_NAME_LENGTH)
        heightCm?.let { require(it.isFinite() && it in MIN_HEIGHT_CM..MAX_HEIGHT_CM) }
        weightKg?.let { require(it.isFinite() && it in 20.0..400.0) }
        ageYears?.let { require(it in 13..100) }
        bodyFatPercentage?.let { require(it.isFinite() && it in 2.0..70.0) }
        sessionDurationMinutes?.let { require(it in 10..240) }
        require(structuredLimitations.size <= 3)
    }

    companion object {
        const val MAX_LIMITATION_LENGTH = 240
        const val MAX_DISPLAY_NAME_LENGTH = 80
        const val MIN_HEIGHT_CM = 80.0
        const val MAX_HEIGHT_CM = 250.0
    }
}


/**
 * Example: {GYM, BODYWEIGHT} yields every entry except GYM, BODYWEIGHT and USER_DEFINED, while {X,
 * BODYWEIGHT} yields {X}.
 */
fun Set<AvailableEquipment>.resolvedEquipment(): Set<AvailableEquipment> = if (AvailableEquipment.GYM in this) {
    AvailableEquipment.entries.filter {
        it != AvailableEquipment.GYM && it != AvailableEquipment.BODYWEIGHT && it != AvailableEquipment.USER_DEFINED
    }.toSet()
} else {
    this.filter { it != AvailableEquipment.BODYWEIGHT }.toSet()
}

@JvmName("resolvedEquipmentOf")
fun resolvedEquipment(equipment: Set<AvailableEquipment>): Set<AvailableEquipment> = equipment.resolvedEquipment()

fun Set<AvailableEquipment>.normalizedEquipment(): Set<AvailableEquipment> =
    filter { it != AvailableEquipment.BODYWEIGHT }.toSet()

fun toggleAvailableEquipment(
    current: Set<AvailableEquipment>,
    selected: AvailableEquipment
): Set<AvailableEquipment> = if (selected == AvailableEquipment.GYM) {
    // Toggling GYM either clears everything or replaces the whole selection with GYM alone.
    if (AvailableEquipment.GYM in current) emptySet() else setOf(AvailableEquipment.GYM)
} else {
    // Example: current {GYM} and selected X gives next = {}, so the result is {X}.
    val next = current.normalizedEquipment() - AvailableEquipment.GYM
    if (selected in next) next - selected else next + selected
}

fun FitnessProfile.assistantEquipmentNames(): List<String> =
    (equipment.resolvedEquipment().map { it.name.lowercase() } + customEquipment.map { it.lowercase() })
        .distinct()
        .sorted()

fun normalizeCustomEquipmentNames(values: Iterable<String>): List<String> =
    values
        .asSequence()
        .map { it.trim().replace(Regex("\\s+"), " ") }
        .filter { it.isNotBlank() && it.length <= MAX_CUSTOM_EQUIPMENT_NAME_LENGTH }
        .distinctBy { it.lowercase() }
        .take(MAX_CUSTOM_EQUIPMENT_COUNT)
        .toList()

/**
 * Equals the count limit checked in the FitnessProfile constructor.
 */
const val MAX_CUSTOM_EQUIPMENT_COUNT = 12

/**
 * Equals the per-name length limit checked in the FitnessProfile constructor.
 */
const val MAX_CUSTOM_EQUIPMENT_NAME_LENGTH = 60
