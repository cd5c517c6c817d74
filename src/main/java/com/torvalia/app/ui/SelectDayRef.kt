package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * invoke casts the view model bound at construction back before calling selectDay.
 */
internal class SelectDayRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "selectDay", "selectDay(Lcom/torvalia/app/model/WorkoutDay;)V", 0), Function1<WorkoutDay, Unit> {
    override fun invoke(p1: WorkoutDay) = (receiver as GymViewModel).selectDay(p1)
}
