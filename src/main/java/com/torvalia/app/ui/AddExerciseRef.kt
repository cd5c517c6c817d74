package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 pairs the WorkoutDay with the ExerciseType; descriptor order must match the invoke
 * parameters for addExercise.
 */
internal class AddExerciseRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(2, viewModel, GymViewModel::class.java, "addExercise", "addExercise(Lcom/torvalia/app/model/WorkoutDay;Lcom/torvalia/app/model/ExerciseType;)V", 0), Function2<WorkoutDay, ExerciseType, Unit> {
    override fun invoke(p1: WorkoutDay, p2: ExerciseType) =
        (receiver as GymViewModel).addExercise(p1, p2)
}
