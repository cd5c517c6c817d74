package com.torvalia.app.ui

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same parameter shape as ApproveWorkoutPlannerCustomExerciseRef but bound to
 * requestWorkoutPlannerAlternative; arity 3 matches Function3.
 */
internal class RequestWorkoutPlannerAlternativeRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(3, viewModel, GymViewModel::class.java, "requestWorkoutPlannerAlternative", "requestWorkoutPlannerAlternative(Ljava/lang/String;ILjava/lang/String;)V", 0), Function3<String, Int, String, Unit> {
    override fun invoke(p1: String, p2: Int, p3: String) =
        (receiver as GymViewModel).requestWorkoutPlannerAlternative(p1, p2, p3)
}
