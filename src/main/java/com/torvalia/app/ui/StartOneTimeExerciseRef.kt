package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The Double is nullable, so the descriptor uses boxed java/lang/Double, while the Int stays
 * primitive "I".
 */
internal class StartOneTimeExerciseRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(3, viewModel, GymViewModel::class.java, "startOneTimeExercise", "startOneTimeExercise(Lcom/torvalia/app/model/ExerciseType;ILjava/lang/Double;)V", 0), Function3<ExerciseType, Int, Double?, Unit> {
    override fun invoke(p1: ExerciseType, p2: Int, p3: Double?) =
        (receiver as GymViewModel).startOneTimeExercise(p1, p2, p3)
}
