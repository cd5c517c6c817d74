package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function1

/**
 * invoke calls selectDay on the view model bound at construction.
 */
internal class SelectDayRef(private val receiver: GymViewModel) :
    Function1<WorkoutDay, Unit> {
    override fun invoke(day: WorkoutDay) = receiver.selectDay(day)
}
