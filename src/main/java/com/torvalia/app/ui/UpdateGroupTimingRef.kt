package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * "II" in the descriptor are the two Int timing arguments, passed in order p3 then p4.
 */
internal class UpdateGroupTimingRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(4, viewModel, GymViewModel::class.java, "updateGroupTiming", "updateGroupTiming(Lcom/torvalia/app/model/WorkoutDay;Ljava/lang/String;II)V", 0), Function4<WorkoutDay, String, Int, Int, Unit> {
    override fun invoke(p1: WorkoutDay, p2: String, p3: Int, p4: Int) =
        (receiver as GymViewModel).updateGroupTiming(p1, p2, p3, p4)
}
