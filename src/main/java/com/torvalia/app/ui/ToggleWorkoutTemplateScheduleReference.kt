/*
 * Forwards the template name, then the day, to GymViewModel.toggleWorkoutTemplateSchedule; the
 * name comes first, as in ApplyWorkoutTemplateReference.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class ToggleWorkoutTemplateScheduleReference(
    private val viewModel: GymViewModel,
) : (String, WorkoutDay) -> Unit {
    override fun invoke(name: String, day: WorkoutDay) {
        viewModel.toggleWorkoutTemplateSchedule(name, day)
    }
}
