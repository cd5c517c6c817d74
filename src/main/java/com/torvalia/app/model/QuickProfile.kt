/*
 * Bundles training preferences and rejects invalid ones when constructed.
 */
package com.torvalia.app.model

data class QuickProfile(
    val goal: FitnessGoal,
    val experience: TrainingExperience,
    val trainingDays: Set<WorkoutDay>,
    val equipment: Set<AvailableEquipment>,
    val customEquipment: List<String> = emptyList(),
) {
    init {
        require(trainingDays.isNotEmpty())
        require(customEquipment.size <= 12)
        // Each custom entry needs non-whitespace content and at most 60 characters.
        require(customEquipment.all { it.isNotBlank() && it.length <= 60 })
    }
}
