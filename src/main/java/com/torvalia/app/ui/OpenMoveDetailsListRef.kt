package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Targets openMoveDetails like OpenMoveDetailsRef; bound to one view model, the two compare equal.
 */
internal class OpenMoveDetailsListRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "openMoveDetails", "openMoveDetails(Lcom/torvalia/app/model/RoutineItem;)V", 0), Function1<RoutineItem, Unit> {
    override fun invoke(p1: RoutineItem) = (receiver as GymViewModel).openMoveDetails(p1)
}
