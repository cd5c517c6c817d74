/*
 * Forwards the name, then the day, unchanged to GymViewModel.applyWorkoutTemplate; unlike most of
 * these callbacks, the name comes first.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class ApplyWorkoutTemplateReference(
    private val viewModel: GymViewModel,
) : (String, WorkoutDay) -> Unit {
    override fun invoke(name: String, day: WorkoutDay) {
        viewModel.applyWorkoutTemplate(name, day)
    }
}
