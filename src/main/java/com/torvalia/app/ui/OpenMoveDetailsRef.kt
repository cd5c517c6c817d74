package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to openMoveDetails; arity 1 must match Function1 and its single RoutineItem
 * parameter.
 */
internal class OpenMoveDetailsRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "openMoveDetails", "openMoveDetails(Lcom/torvalia/app/model/RoutineItem;)V", 0), Function1<RoutineItem, Unit> {
    override fun invoke(p1: RoutineItem) = (receiver as GymViewModel).openMoveDetails(p1)
}
