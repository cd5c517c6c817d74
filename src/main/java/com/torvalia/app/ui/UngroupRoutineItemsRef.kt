package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The String argument passes straight through; arity 2 and the descriptor must match
 * ungroupRoutineItems exactly.
 */
internal class UngroupRoutineItemsRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(2, viewModel, GymViewModel::class.java, "ungroupRoutineItems", "ungroupRoutineItems(Lcom/torvalia/app/model/WorkoutDay;Ljava/lang/String;)V", 0), Function2<WorkoutDay, String, Unit> {
    override fun invoke(p1: WorkoutDay, p2: String) =
        (receiver as GymViewModel).ungroupRoutineItems(p1, p2)
}
