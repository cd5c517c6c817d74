/*
 * Hands the day and the chosen template name, day first, to
 * GymViewModel.saveCurrentRoutineAsTemplate on each invocation.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class SaveCurrentRoutineAsTemplateReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String) -> Unit {
    override fun invoke(day: WorkoutDay, name: String) {
        viewModel.saveCurrentRoutineAsTemplate(day, name)
    }
}
