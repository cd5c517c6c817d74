/*
 * Decides whether an exercise fits a set of equipment ids.
 */
package com.torvalia.app.data

import com.torvalia.app.model.EquipmentCatalog
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.ExerciseType

object AiAssistantEquipmentPolicy {
    fun supports(exerciseId: String, equipment: Set<String>): Boolean {
        // Exercises whose type is CUSTOM are rejected.
        val exerciseType = ExerciseType.fromId(exerciseId).takeIf { it != ExerciseType.CUSTOM } ?: return false
        // An empty equipment set imposes no limit, so any other exercise passes.
        if (equipment.isEmpty()) return true
        return ExerciseEquipmentCatalog.isSupportedByEquipmentIds(
            exerciseType,
            EquipmentCatalog.resolveIds(equipment)
        )
    }
}
