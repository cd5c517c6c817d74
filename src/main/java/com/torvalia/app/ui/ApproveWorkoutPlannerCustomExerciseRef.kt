package com.torvalia.app.ui

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (String, int, String) must follow invoke's parameter order; the Int stays primitive,
 * and arity 3 matches Function3.
 */
internal class ApproveWorkoutPlannerCustomExerciseRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(3, viewModel, GymViewModel::class.java, "approveWorkoutPlannerCustomExercise", "approveWorkoutPlannerCustomExercise(Ljava/lang/String;ILjava/lang/String;)V", 0), Function3<String, Int, String, Unit> {
    override fun invoke(p1: String, p2: Int, p3: String) =
        (receiver as GymViewModel).approveWorkoutPlannerCustomExercise(p1, p2, p3)
}
