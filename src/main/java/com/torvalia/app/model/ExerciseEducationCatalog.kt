package com.torvalia.app.model

/**
 * Teaching text for each exercise, drawn from the exercise, variant and equipment catalogs. Types
 * without a variant fall back to the camera hint as the only step and to the form cues of their
 * definition.
 */
object ExerciseEducationCatalog {
    fun forExercise(exercise: ExerciseType): ExerciseEducation {
        val safety = ExerciseVariantCatalog.forExerciseType(exercise)?.safety
        return ExerciseEducation(
            overview = exercise.subtitle,
            benefits = ExerciseCatalog.exerciseTargets(exercise).map { "${it.role.label}: ${it.muscle.label}" },
            steps = safety?.setupChecks ?: listOf(exercise.cameraHint),
            cues = safety?.coachingCues ?: exercise.definition.formCues,
            equipment = ExerciseEquipmentCatalog.options(exercise)
                .joinToString(" یا ") { option -> option.joinToString(" + ") { it.label } }
                .ifBlank { AvailableEquipment.BODYWEIGHT.label },
            pattern = exercise.definition.repPattern,
        )
    }
}
