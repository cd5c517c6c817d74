/*
 * A one-argument callback that hands the given template name to
 * GymViewModel.duplicateWorkoutTemplate.
 */
package com.torvalia.app.ui

internal class DuplicateWorkoutTemplateReference(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.duplicateWorkoutTemplate(name)
    }
}
