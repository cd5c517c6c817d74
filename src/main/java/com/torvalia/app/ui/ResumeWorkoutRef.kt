package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and "()V" match resumeWorkout: no arguments, returns Unit.
 */
internal class ResumeWorkoutRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "resumeWorkout", "resumeWorkout()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).resumeWorkout()
}
