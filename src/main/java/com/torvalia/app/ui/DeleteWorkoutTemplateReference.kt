/*
 * A one-argument callback that hands the given template name to
 * GymViewModel.deleteWorkoutTemplate.
 */
package com.torvalia.app.ui

internal class DeleteWorkoutTemplateReference(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.deleteWorkoutTemplate(name)
    }
}
